/*
 * Runs a single command through Runtime.exec, logs each line it writes to standard output, then
 * destroys the process.
 */
package com.selnotor.other;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellUtil {

	/**
	 * 运行一段shell命令并打印其输出
	 * @param command
	 */
	public static void runCommand(String command)
    {
        Logger.info("cmd", "cmd---->" + command);
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        String line = null;
        try {
            // exec splits the string on whitespace and does not start a shell, so pipes or quoting
            // in the command are not interpreted.
            process = runtime.exec(command);
            InputStream is = process.getInputStream();
            BufferedReader reader = new BufferedReader(
                                new InputStreamReader(is));
             // Reading blocks until the process closes its output. Standard error is not read, and
             // an IOException is only logged before the process is destroyed.
             while ((line = reader.readLine()) != null)
           {
              Logger.info("cmd", "strline---->" + line);
           }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // 释放进程及其输入输出流
            if (process != null) {
                process.destroy();
            }
        }
    }
}
