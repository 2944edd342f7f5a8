/*
 * Orders File lists for the browser: directories before files, otherwise by absolute path under an
 * English Collator. sort copies the given list and sorts the copy with this comparator, so the
 * input is left untouched.
 */
package gloom.FileBrowser;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FileSorter implements Comparator
{
    Collator collator = null;
    
    public FileSorter()
    {
        collator = Collator.getInstance(Locale.ENGLISH);
    }
    
    /**
     * Nulls and non-File objects compare as equal. A directory against a file puts the directory
     * first. Two directories, two files, or entries that are neither are ordered by collating
     * their full paths.
     */
    public int compare(Object o1, Object o2) 
    {
    	int res=0;
    	if((o1 != null) && (o2 != null) )
    	{
    		
    		if((o1 instanceof File)&&(o2 instanceof File))
    	        {
	    	    	File f1 =(File)o1;
			    	File f2 =(File)o2;
			    	
			    	String fullPath1 = f1.getAbsolutePath();
			    	String fullPath2 = f2.getAbsolutePath();
			    	
			    	/* Equal or no file return zero */
			        if (fullPath1.equals(fullPath2))
			            res = 0;
			        /* Directories are sorted first */
			        else if (f2.isDirectory() && f1.isFile() )
			            res = 1;
			        else if (f1.isDirectory() && f2.isFile() )
			            res = -1;
			        else {
			            /* Compare file path names */
			            res = collator.compare(fullPath1, fullPath2);
			        }

	    	    	
    	        }
    	}
    	return res;
    }

    
    public List sort(List data)
    {
        // return a sorted list
        ArrayList res = new ArrayList(data.size());
        res.addAll(data);
        Collections.sort(res, this);
        return res;
    }
}
