/*
 * Plain holder for a name and a path, both null until set; nothing ties or checks the two.
 */
package com.selnotor.other;

public class FileEntry {
    private String name;
    private String path;
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getPath() {
        return path;
    }
    
    public void setPath(String path) {
        this.path = path;
    }
    
}
