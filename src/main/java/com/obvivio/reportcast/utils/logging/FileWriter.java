/*
 * Writes log text to one file as raw bytes, holding both the open stream and a File for the same
 * path so subclasses can close, reopen, rename or find its folder. openFile runs in the
 * constructor and must have run before any other method, since each of them dereferences those
 * fields.
 */
package com.obvivio.reportcast.utils.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileWriter extends LogWriter {
    
    private transient FileOutputStream fileOutputStream = null;
    
    private transient File file = null;
    
    public FileWriter(String filename, boolean append) throws FileNotFoundException {
        openFile(filename, append);
    }
    
    public synchronized void write(String str) throws IOException {
        // getBytes uses the platform default charset; the method is synchronized so writes from
        // several threads do not interleave their bytes.
        fileOutputStream.write(str.getBytes());
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        closeFile();
    }
    
    protected void closeFile() throws IOException {
        fileOutputStream.flush();
        fileOutputStream.close();
    }

    protected final void openFile(String filename, boolean append) throws FileNotFoundException {
        fileOutputStream = new FileOutputStream(filename, append);
        file = new File(filename);
    }
    
    protected void reopenFile() throws FileNotFoundException {
        fileOutputStream = new FileOutputStream(file);
    }
    
    protected void appendExtension(String extension) throws IOException {
        closeFile();
        String filePath = file.getAbsolutePath();
        File newFile = new File(filePath + "." + extension);
        file.renameTo(newFile);
    }
    
    protected File getParentFolder() {
        return file.getAbsoluteFile().getParentFile();
    }
    
}
