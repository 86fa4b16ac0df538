package com.selnotor.other;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class FileUtils {
		
	/**
	 * Sets the file's modified time to now; the file is not created if it does not exist.
	 */
	static public void touchFile(String filename)
	{
		File f = new File(filename);		
		f.setLastModified(System.currentTimeMillis());
	}
	    
    /**
     * Resolves the URL to its local download path and checks whether that file exists.
     */
    static public boolean fileExists(Context ctx, String appUrl) {		        
        File f = new File(DownloadTaskData.getFilePath(ctx, appUrl));        
        return f != null && f.exists();         
	}
    
    /**
     * 读取输入流中的全部数据
     * 
     * @param is
     *            输入流
     * @return 字节数组
     * @throws Exception
     */
    public static byte[] readStream(InputStream is) throws Exception {
        byte[] bytes = null;
        byte[] buffer = new byte[1024];
        int len = 0;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // Reads in 1 KB chunks until end of stream and then closes the stream, also when a read
        // fails, so callers must not reuse it.
        try {
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            is.close(); // 关闭输入流
        }
        // 最后得到整个的byte[]内容
        bytes = bos.toByteArray();
        bos.close();
        return bytes;
    }
    
    /**
     * The path is resolved twice, first for the existence check and then for the delete.
     */
    static public void deleteFile(Context ctx , String appUrl){
        if(fileExists(ctx , appUrl)){
            File f = new File(DownloadTaskData.getFilePath(ctx, appUrl));
            f.delete();
        }
    }
}
