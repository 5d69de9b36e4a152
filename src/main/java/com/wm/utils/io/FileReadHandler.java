package com.wm.utils.io;

/**
 * Handles reading of a file line by line
 */
public interface FileReadHandler
{
    /**
     * The default encoding this handler should use while reading the file.
     * 
     * @return The name of the encoding.
     */
    public String getEncoding();
    
    /**
     * Pre process the line. 
     * @param line
     * @return The preprocessed line
     */
    public String preprocess(String line);
    /**
     * Reads the line and updates the memory state
     * 
     * @param line
     * @param traversedLines The number of empty lines skipped before this line
     */
    public void read(String line, int traversedLines);
}
