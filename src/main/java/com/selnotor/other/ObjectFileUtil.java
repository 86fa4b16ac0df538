/*
 * Saves one Java-serialized object to a file path and reads it back, printing and swallowing each
 * error. readFile returns null when the file is missing, unreadable or corrupt, when it holds an
 * unknown class, or when it holds a stored null. Callers cannot tell these cases apart and must
 * cast the result themselves. writeFile overwrites the file and deletes it again when writing
 * fails.
 */
package com.selnotor.other;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;

public class ObjectFileUtil {

    /**
     * 读取本地文件
     * 
     * @param filepath 文件路径
     * @return 读出的对象，失败时为null
     */
    public static Object readFile(String filepath) {
        Object result = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        File file = new File(filepath);
        // A missing file skips all stream work and returns null without printing anything.
        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                result = ois.readObject();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                // ois wraps fis, so closing ois also closes fis, and the second close that follows
                // is harmless.
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 写文件
     * 
     * @param filepath 文件路径
     * @param bean 要写入的对象，为null时不写
     */
    public static void writeFile(String filepath, Object bean) {
        OutputStream os = null;
        ObjectOutputStream oos = null;
        // A null bean leaves any existing file untouched, so passing null cannot be used to clear
        // saved state.
        if (bean != null) {
            File file = new File(filepath);
            try {
                os = new FileOutputStream(file);
                oos = new ObjectOutputStream(os);
                oos.writeObject(bean);
            } catch (Exception e) {
                e.printStackTrace();
                // Deleting on failure, for example after a NotSerializableException from a bean
                // that does not implement Serializable, keeps a half-written file from being read
                // back later.
                file.delete();
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }
}
