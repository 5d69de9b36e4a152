package com.wm.utils.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * Static helpers that find a resource on the classpath or in the file system and read it. Every
 * method that opens a stream also closes it, except getReader, which hands the open stream to its
 * caller.
 */
public class FileUtils
{
    /**
     * Loads a property file into a properties instance
     * 
     * @param resource
     * @throws NotLoadedException
     */
    public static Properties load(String resource) throws NotLoadedException
    {
        // locate throws NotLoadedException when nothing is found, so in is never null below.
        InputStream in = locate(resource);
        Properties props = new Properties();
        try
        {
            props.load(in);
        } catch (IOException ioe)
        {
            throw new NotLoadedException("IO exception while loading resource: " + resource, ioe);
        } finally
        {
            // The stream is closed whether or not loading failed. A close failure is only printed,
            // and the loaded properties are still returned.
            try
            {
                in.close();
            } catch (IOException ex)
            {
                System.out.println("Error while closing resource- " + resource + " due to: " + ex.getMessage());
            }
        }
        return props;
    }

    /**
     * Reads the file line by line
     * @param resource
     * @param readHandler
     * @throws NotLoadedException
     */
    public static void read(String resource, FileReadHandler readHandler) throws NotLoadedException
    {
        InputStream in = locate(resource);
        try
        {
            // The handler picks the charset. An unknown charset name raises
            // UnsupportedEncodingException, which is reported as NotLoadedException.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, readHandler.getEncoding()));
            String line;
            int lines = 0, emptyLines=0;
            while ((line = reader.readLine()) != null)
            {
                // Preprocessing runs before the empty and comment checks, so its result decides
                // whether a line is skipped. It must not return null, because isEmpty is called on
                // it.
                line = readHandler.preprocess(line);
                // Counts every physical line, including empty and commented ones, so the number in
                // the error message is the line's position in the file.
                lines++;
                if(line.isEmpty())
                {
                    // Commented lines neither add to nor reset this count. For example, the lines
                    // data, blank, blank, "#x", data hand 2 to the second read.
                    emptyLines++;
                    continue;
                }
                if (line.startsWith("#"))
                {
                    System.out.println("Skipped commented line: " + line);
                    continue;
                }
                try
                {
                    readHandler.read(line, emptyLines);
                    // The count is reset only after the handler accepts the line.
                    emptyLines=0;
                } catch (Exception e)
                {
                    System.out.println("Error on line: " + lines + " -- " + line);
                    // read declares no checked exceptions, so only unchecked ones reach this
                    // point. They propagate unchanged after the line is printed.
                    throw e;
                }
            }
        } catch (UnsupportedEncodingException unse)
        {
            throw new NotLoadedException("Encoding error reading the file: " + resource, unse);
        } catch (IOException ioe)
        {
            throw new NotLoadedException("IO error reading the file: " + resource, ioe);
        } finally
        {
            try
            {
                in.close();
            } catch (IOException ex)
            {
                System.out.println("Error closing stream: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
   
    }
    
    /**
     * Reads the file denoted by the resource as a single string.
     * @param resource
     */
    
    public static String read(String resource) throws NotLoadedException
    {
        InputStream in = locate(resource);
        try
        {
           // The text is decoded with the platform default charset, not a handler-chosen one.
           return Utils.getString(in);
        } catch (UnsupportedEncodingException unse)
        {
            throw new NotLoadedException("Encoding error reading the file: " + resource, unse);
        } catch (IOException ioe)
        {
            throw new NotLoadedException("IO error reading the file: " + resource, ioe);
        } finally
        {
            try
            {
                in.close();
            } catch (IOException ex)
            {
                System.out.println("Error closing stream: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }
    /**
     * Creates an instance of reader opened in the requested character set. The
     * resource is located through the class loaders or, failing that, as a
     * file in the file system.
     *
     * @param resource The path of the resource.
     * @param chrset The name of the character set.
     *
     * @return The reader to read the data from the specified location.
     *
     * @see java.nio.charset.Charset
     * @see java.io.Reader
     */
    public static Reader getReader(String resource, String chrset) throws NotLoadedException
    {
        InputStream in = null;
        try
        {
            in = locate(resource);
            // The caller owns the returned reader and must close it to release the stream.
            return new InputStreamReader(in, chrset);

        } catch (NotLoadedException | UnsupportedEncodingException ex)
        {
            // Lookup failures pass through unchanged; only an unknown charset is wrapped, after
            // the located stream is closed.
            if (ex instanceof NotLoadedException)
            {
                throw (NotLoadedException) ex;
            }
            try
            {
                in.close();
            } catch (IOException ioe)
            {
                System.out.println("Error closing stream: " + ioe.getMessage());
            }
            throw new NotLoadedException("Error loading file", ex);
        }
    }

    /**
     * Looks in this order: the context class loader, then FileUtils.class (a name without a
     * leading '/' is relative to com/wm/utils/io), then FileUtils' own class loader, and finally a
     * file-system path. It never returns null, and the caller must close the stream.
     */
    public static InputStream locate(String resource) throws NotLoadedException
    {
        InputStream stream = null;

        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        if (classLoader != null)
        {
            /*
             * First of all search the resource using the context class loader.
             */
            stream = classLoader.getResourceAsStream(resource);
        }
        if (stream == null)
        {
            /*
             * Resource was not found using context class loader so use
             * this class to load it.
             */
            stream = FileUtils.class.getResourceAsStream(resource);
        }
        if (stream == null)
        {
            /*
             * If not found search the resource using the class loader
             * of this class.
             */
            stream = FileUtils.class.getClassLoader().getResourceAsStream(resource);
        }
        if (stream == null)
        {
            // Lets see if someone is asking a file instead of a real
            // resource.
            File file = new File(resource);
            try
            {
                // A relative path resolves against the process working directory.
                return new FileInputStream(file);
            } catch (FileNotFoundException ex)
            {
                throw new NotLoadedException("resource not loaded: " + ex.getMessage(), ex);
            }
        }
        if (stream == null)
        {
            throw new NotLoadedException(resource + " not found");
        }
        return stream;
    }
}
