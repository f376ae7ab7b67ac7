/*
 * Shows a dialog that lists the non-hidden subdirectories and .txt files of a folder, lets the
 * user walk the tree, and hands a chosen path to a FileActionListener for import or export.
 * onCreateView reads the start folder and a file name from the arguments, builds the rows through
 * reloadEntries, listEntries and createFilter, and wires the done and cancel buttons.
 * onActivityCreated then adds click and scroll handling and scrolls to the given file name.
 * onItemClick either moves currentDir and rebuilds the rows, or records the clicked file in
 * selectedPath and the name field. currentDir, entries, entryAdapter and selectedPath are the
 * state these methods share, and entry icons are recycled whenever entries is replaced and on
 * destroy.
 */
package com.dorsarix.CustomExpr;

import com.dorsarix.R;

import filebrowser.DisplayUtils;
import filebrowser.FileActionListener;
import filebrowser.FileEntry;
import filebrowser.FileListAdapter;

import app.sequence.math.ExpressionUtils;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;

public class FileBrowserDialog extends DialogFragment implements AdapterView.OnItemClickListener
{	
	/**
	 * EXPORT shows the file name row and asks for a name to write; IMPORT hides that row and works
	 * from a clicked file.
	 */
	enum FileDialogMode
	{
		IMPORT,
		EXPORT
	}

	ListView listView = null;
	/**
	 * Directory being listed; every path the dialog builds is this plus "/" plus an entry name.
	 */
	File currentDir = new File("/");
	/**
	 * When true, listEntries leaves out the "Up" row.
	 */
	boolean atRoot = true;
	/**
	 * Parallel to the adapter rows: onItemClick and onActivityCreated index it by list position,
	 * so it must be replaced together with entryAdapter.
	 */
	FileEntry[] entries = null;
	/**
	 * createFilter keeps .txt files for the value of fileFilterType, which defaults to 0, and
	 * keeps directories for any other value, such as this 1.
	 */
	static int directoryFilterType = 1;	
	static int fileFilterType;
	String initialFileName = "";
	int iconWidth = 0, iconHeight = 0;
	FileListAdapter entryAdapter = null;
	FileDialogMode mode;
	EditText fileNameField;
	/**
	 * Full path of the last clicked file, cleared on every click and passed to onImport by the
	 * done button.
	 */
	String selectedPath = "";
	FileActionListener selectionListener = null;
	
	/**
	 * Rebuilds entries and a new entryAdapter for currentDir and returns the entries, or returns
	 * null and changes neither when currentDir does not exist. Callers still have to set the new
	 * adapter on listView. The old icons are recycled first, so the old rows must not be drawn
	 * afterwards.
	 */
	private FileEntry[] reloadEntries(boolean root)
	{
        if (currentDir.exists())
        {
        	if (entries != null) 
        		recycleBitmaps();
        	entries = listEntries(root);
        	entryAdapter = new FileListAdapter(this.getActivity(),
                    R.layout.rowtemplate, entries);
        	return entries;
        } else return null;		
	}
		
	/**
	 * The mode and listener are set here; after a re-creation onCreateView takes the mode from the
	 * saved state and the activity as listener. The arguments bundle must still carry "FOLDER" and
	 * "FILENAME" for onCreateView.
	 */
	public static FileBrowserDialog newInstance(FileDialogMode  mode, FileActionListener selectionListener)
	{
	    FileBrowserDialog frag = new FileBrowserDialog();
	    frag.mode = mode;
	    frag.selectionListener = selectionListener;
	    return frag;
	}	
	
	/**
	 * Frees each entry's icon bitmap and nulls it so a later call does not recycle it twice.
	 */
	void recycleBitmaps()
	{
        if (entries == null) return;        
		for (int i=0; i<entries.length; i++) {
			if ( entries[i].icon != null )
			{
				entries[i].icon.recycle();
				entries[i].icon = null;
			}
		}
	}
	
	/**
	 * Joins two arrays, returning the non-null one unchanged when the other is null, and null when
	 * both are. The result takes a's component type, so two FileEntry arrays give a FileEntry
	 * array that the cast in listEntries accepts. Example: 2 directories and 3 files give 5 rows,
	 * with the files at positions 2 to 4.
	 */
	public Object[] concatArrays(Object[] a, Object[] b) {
	    if (a == null && b != null) return b;
	    if (a != null && b == null) return a;
	    if (a == null && b == null) return null;
	    
		int aLen = a.length;
	    int bLen = b.length;
	    Object[] c= (Object[]) Array.newInstance(a.getClass().getComponentType(), aLen+bLen);
	    System.arraycopy(a, 0, c, 0, aLen);
	    System.arraycopy(b, 0, c, aLen, bLen);
	    return c;
	}
	
	/**
	 * Builds the rows for currentDir: directories sorted by name, then .txt files sorted by name,
	 * then, unless root is true, an "Up" row at position 0. The result is null when neither
	 * listing succeeds and no "Up" row is added.
	 */
	FileEntry[] listEntries(boolean root)
	{
        /* Get list of subdirectories currently in the directory */
        FilenameFilter filter = createFilter(directoryFilterType);       
        // list returns null when the directory cannot be read, and then no directory rows are
        // made.
        String dirNames[] = currentDir.list(filter);
				
        FileEntry[] dirEntries = null;        
        
        // Fill array with directories
        if ( dirNames != null )
        {
        	dirEntries = new FileEntry[ dirNames.length ];
        	for ( int i = 0; i < dirNames.length; i++)
        	{
        		dirEntries[i] = new FileEntry(false, dirNames[i], R.drawable.folder);
        	}
        	sortEntries(dirEntries);
        }
        
        FilenameFilter filter2 = createFilter(fileFilterType);
        String fileNames[] = currentDir.list(filter2);                
        FileEntry[] fileEntries = null;
        
        if (fileNames != null )
        {
	        // Fill array with files
	     	fileEntries = new FileEntry[fileNames.length];
	        for ( int i = 0; i < fileNames.length; i++)
	        {
	        	fileEntries[i] = new FileEntry(true, fileNames[i], R.drawable.page_text);
	        }
	        
	        sortEntries(fileEntries);
        }
            	        
        FileEntry[] names = (FileEntry[])concatArrays(dirEntries, fileEntries);
        
        // The parent is listed with the directory filter only to decide whether an "Up" row is
        // added; for "/" getParentFile is null and no row is added.
        File parentDir = currentDir.getParentFile();
        String[] allEntries = parentDir != null ? parentDir.list(filter) : null;
        if (!root)
        {
	        if (allEntries != null && allEntries.length > 0) 
	     	{	
	        	// ".." entry add   		
	     		FileEntry[] newnames = null;
	     		if (names != null)
	     		{
		     		newnames = new FileEntry[names.length + 1];
		     		// Rows shift by one so index 0 is free for "Up".
		     		for (int i = 0; i<names.length;i++) newnames[i+1] = names[i];
	     		} else newnames = new FileEntry[1];
	     		// onItemClick recognizes this row by its name together with the absence of a real
	     		// file of that name.
	     		newnames[0] = new FileEntry(false, "Up", R.drawable.page_white);
	     		names = newnames;
	     	}
        }
        
     	return names;	
	}
		
	FilenameFilter createFilter(final int type)
	{
		 FilenameFilter filter = new FilenameFilter()
		 { 		 
		    public boolean accept(File dir, String name) 
		    {
		      File f = new File(dir, name);
		      boolean result = false;
		      
		      // Any type other than the value of fileFilterType selects directories.
		      if (type == FileBrowserDialog.fileFilterType)
		      {
		    	  result = f.isFile() && !f.isHidden() && f.getPath().endsWith(".txt");//TEXT-INPUT
		      } 
		      else result = f.isDirectory() && !f.isHidden();
		      
		      return result;
		      
		    }
		 };
		 
		 return filter;
	}
	
	void scheduleRefresh()
	{
	    listView.post( new Runnable() 
	    {
	    	public void run() 
	    	{
	    	}
	    });
	}
	
	/**
	 * Sorts in place by name ignoring case, so "b.txt" comes after "A.txt".
	 */
	void sortEntries(FileEntry[] names)
	{
		Arrays.sort( names, new Comparator<Object>(){
			   public int compare(Object a, Object b) {
			       return compareEntries( (FileEntry)a, (FileEntry)b);
			   }

			   public int compareEntries(FileEntry a, FileEntry b) {
			        return a.name.compareToIgnoreCase(b.name);
			    }
			 } );		
			 
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// entries is null when the start directory did not exist; the list then gets no handlers.
		if (entries == null) return;
		
		iconWidth = DisplayUtils.dpToPx(getActivity(), 64);
		iconHeight = DisplayUtils.dpToPx(getActivity(), 64);
        
		listView.setOnItemClickListener(this);
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0)
                	scheduleRefresh();
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });    
        
    	// Scrolls to the first row whose name matches the FILENAME argument ignoring case, if
    	// there is one.
    	for( int i=0; i<entries.length; i++)
    	{
    		if (entries[i].name.equalsIgnoreCase(initialFileName))
    		{
    			listView.smoothScrollToPosition(i);
    			listView.setSelection(i);
    			break;
    		}
    	}        
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        Bundle args = getArguments();
        
        if (savedInstanceState != null)
        {
        	mode = (FileDialogMode) savedInstanceState.getSerializable("MODE");
        	if (getActivity() instanceof FileActionListener) selectionListener = (FileActionListener) getActivity();
        }
        
        // A FOLDER argument that is not an existing directory falls back to "/".
        if (new File( args.getString("FOLDER")).isDirectory()) 
        		currentDir = new File( args.getString("FOLDER"));
        else currentDir = new File("/");
        
        initialFileName = args.getString("FILENAME");
         
        // Starting at "/" is replaced by DisplayUtils.getRootDir(); atRoot ends false in both
        // branches, so the first listing gets an "Up" row whenever the parent lists a directory.
        if (!currentDir.getAbsolutePath().equalsIgnoreCase("/")) atRoot = false;
        else 
        {
        	currentDir = DisplayUtils.getRootDir();
        	atRoot = false;
        }
        
        View view = inflater.inflate(R.layout.export_file_browser, null, false);
        
        fileNameField = view.findViewById(R.id.sele_et);
        
        LinearLayout buttonRow = view.findViewById(R.id.bt_row);
        LinearLayout fileNameRow = view.findViewById(R.id.name_row);
        
        // Only export shows the name row; the button row is visible in both modes.
        if (mode == FileDialogMode.EXPORT)
        {
        	buttonRow.setVisibility(View.VISIBLE);
        	fileNameRow.setVisibility(View.VISIBLE);
        }
        else 
        {
        	buttonRow.setVisibility(View.VISIBLE);
        	fileNameRow.setVisibility(View.GONE);
        }
        
	    View.OnClickListener doneButtonOnClick = new View.OnClickListener() 
	    {		
			@Override
			public void onClick(View v) 
			{
				// The name must end in ".txt". On a wrong name the dialog stays open for another one,
				// unless the error alert's yes button dismisses it; otherwise the dismiss below runs.
				if (mode == FileDialogMode.EXPORT && selectionListener != null) 
				{
					String fileName = fileNameField.getText().toString();
					
					if (fileName.equals("") || !fileName.endsWith(".txt")) // TXT-INPUT
					{
						String msg = FileBrowserDialog.this.getString(R.string.export_fname_msg);
						String title = FileBrowserDialog.this.getString(R.string.export_fname_error);
						
						new AlertDialog.Builder(FileBrowserDialog.this.getActivity())
					    .setTitle(title)
					    .setMessage(msg)
					    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
						        	FileBrowserDialog.this.dismiss();
						        }
						 })
					    .setNegativeButton(android.R.string.no, null)
					    .setIcon(android.R.drawable.ic_dialog_alert)
					     .show();
						return;
					}
					else 
					{					
						// Example: currentDir /sdcard/data and name out.txt give
						// /sdcard/data/out.txt.
						selectionListener.onExport(currentDir + "/" + fileNameField.getText().toString());
					}
				}
				else if (mode == FileDialogMode.IMPORT)
				{
					// The name field is filled by onItemClick; the check uses its text while
					// onImport gets selectedPath.
					String fileName2 = fileNameField.getText().toString();
					
					if (fileName2.equals("") || !fileName2.endsWith(".txt")) // TXT-INPUT
					{
						ExpressionUtils.showErrorDialog(getActivity(), R.string.err_title, R.string.err_msg_no_txt);
						return;
					}
					else if ( selectionListener != null && !selectedPath.equalsIgnoreCase(""))
					{
						selectionListener.onImport(selectedPath);
					}
				}
				
			    FileBrowserDialog.this.dismiss();
			}
		};	
		
		// Setup save button
		view.findViewById(R.id.bt_done_image).setOnClickListener(doneButtonOnClick);        
       	    
		// Setup the cancel button:
	    View.OnClickListener cancelButtonOnClick = new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				FileBrowserDialog.this.dismiss();				
			}
		};
		
        view.findViewById(R.id.bt_cancel).setOnClickListener(cancelButtonOnClick);				
        
        /* Create list of files & injext into the layout of the list*/
        listView = view.findViewById(R.id.listView3);
        
        getDialog().setTitle("Select file");
        
        // Without an existing directory no adapter is set and the list stays empty.
        if (reloadEntries(atRoot) != null)
        {				
			listView.setAdapter(entryAdapter);      
	        
	        LinearLayout layout = view.findViewById(R.id.dlg_root);        
	        
	        if (layout != null && layout.getViewTreeObserver()!= null)
	        {
		        final LinearLayout rootLayout = layout;		        
		        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		        {
		            @SuppressWarnings("deprecation")
		            public void onGlobalLayout() 
		            {			   
		                scheduleRefresh();
		                
		                // Removed after the first layout pass so the refresh is scheduled only
		                // once.
		                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);		                
		            }
		        });
	        }
        }
        
        return view;       	               
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back in onCreateView after a re-creation.
		outState.putSerializable("MODE", mode);
	}
	
	@Override
	public void onDestroy()
	{
		recycleBitmaps();
		super.onDestroy();
	}
				
	@Override
	public void onItemClick(AdapterView<?> list, View v, int position, long id) 
	{
			
		// position indexes entries directly, which holds because the adapter was built from this
		// same array.
		String fileName = entries[position].name;
		
		File file = new File(currentDir +"/"+ fileName);
			
		// Cleared first so a directory or "Up" click leaves no stale selection for the done
		// button.
		selectedPath = "";			
		// A real directory, even one named "Up", is entered here before the "Up" check below.
		if (file.isDirectory())
		{
			currentDir = new File(currentDir.getAbsolutePath()+"/"+entries[position].name);
			reloadEntries( false /*not root */);
			listView.setAdapter( entryAdapter );
			scheduleRefresh();
		} 
		else if (fileName.equalsIgnoreCase("up") && !file.exists()) /* check if we are in up directory */ 
		{ 	
			// Example: in /sdcard/docs the "Up" row gives /sdcard/docs/Up, which does not exist,
			// so currentDir becomes /sdcard.
			currentDir = currentDir.getParentFile(); 
			atRoot = false;
			// Only "/" counts as root, so the "Up" row is left out there.
			if (currentDir.getAbsolutePath().equalsIgnoreCase("/")) atRoot = true; // root dir
			reloadEntries( atRoot );
			listView.setAdapter( entryAdapter );                
			scheduleRefresh();
		}
		else
		{
			selectedPath = currentDir + "/" + fileName;
			
			// Only import highlights the clicked row.
			if (mode == FileDialogMode.IMPORT)
			{
				entryAdapter.setSelectedPosition(position);
				entryAdapter.notifyDataSetChanged();				
			}
			
			fileNameField.setText(fileName);
		}       
	}
}
