/*
 * Bridges java.util.logging to Android's Log. Each LogRecord is mapped to an Android priority by
 * LogHelper, tagged with a shortened source class name, formatted by the ThrowableFormatter set in
 * the constructor, and written with Log.println.
 */
package sdk.contentdirect.common.logging;

import android.util.Log;

import com.cd.sdk.lib.models.Constants;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Custom java logging handler.
 * This wrapper is used to write logs to Android Logger.
 */
public class AndroidLogHandler extends Handler
{
    public static AndroidLogHandler makeHandler()
    {
        return new AndroidLogHandler();
    }

    public AndroidLogHandler()
    {
        // publish formats every message body with whatever formatter is current, so calling
        // setFormatter later changes all output.
        setFormatter(ThrowableFormatter.getInstance());
    }

    @Override
    public void publish(LogRecord record)
    {
        String tag = null;

        try
        {
            int level = LogHelper.toAndroidLevel(record.getLevel());
            tag = record.getSourceClassName();            
            if(tag == null){
                tag = "null";
            }
            else {
                // Tags are kept to at most 23 characters: the simple class name if it fits, else the tail
                int classNameLength = tag.length();            
                if(classNameLength > Constants.MAX_LOG_TAG_LENGTH)
                {
                    int lastDotIndex = tag.lastIndexOf(".");
                    
                    // This measures the text after the last dot. With no dot, lastIndexOf gives -1
                    // and the whole name, already known to be too long, is measured, so the tail
                    // branch runs.
                    if((classNameLength - lastDotIndex - 1) <= Constants.MAX_LOG_TAG_LENGTH)
                    {
                       tag =  tag.substring(lastDotIndex+1);
                    }
                    else
                    {
                        // This keeps only the last MAX_LOG_TAG_LENGTH characters, so the tag can
                        // begin partway through a package or class name.
                        tag =  tag.substring(tag.length() - Constants.MAX_LOG_TAG_LENGTH);
                    }
                }
            }        
            
            Log.println(level, tag, getFormatter().format(record)); 
        }
        catch (RuntimeException e)
        {
            // A RuntimeException from level mapping, formatting or Log.println is logged under a
            // fixed tag rather than thrown back to the code that logged.
            Log.e("AndroidHandler", "Error logging message.", e);
        }
    }

    @Override
    public void close() { }

    @Override
    public void flush() { }
}
