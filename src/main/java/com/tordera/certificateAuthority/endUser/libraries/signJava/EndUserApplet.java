/*
 * Exposes file operations to the hosting page, each run through AccessController.doPrivileged so
 * it acts with the applet's own permissions rather than those of the calling script. SelectFile
 * and SelectFolder record the user's choices in selectedFiles. ReadFile and WriteFile pass every
 * requested name through SelectedFile before touching the disk. init stores the code base and
 * builds the library.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.applet.Applet;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFileChooser;

public class EndUserApplet extends Applet
{
	protected EndUserLibrary library;
	/**
	 * The files and folders that the user chose in SelectFile and SelectFolder. ReadFile and
	 * WriteFile reach these and what the folders hold, and nothing else that a page names.
	 */
	protected final List<File> selectedFiles = new CopyOnWriteArrayList<File>();
	/**
	 * Accepts fileName only if its canonical path equals or lies under the canonical path of some
	 * selected entry, and throws SecurityException otherwise, including before anything is
	 * selected. Path.startsWith compares whole name components, so /a/bc does not match a
	 * selection of /a/b. Canonical form also removes "..", so a name cannot climb out of a chosen
	 * folder.
	 */
	private File SelectedFile(String fileName) throws IOException
	{
		File file = new File(fileName).getCanonicalFile();
		for (File selected : selectedFiles)
			if (file.toPath().startsWith(selected.getCanonicalFile().toPath()))
				return file;
		throw new SecurityException("Файл " + fileName + " не обрано користувачем");
	}
	public void init()
	{
		AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run()
			{
				try
				{	
					// The field is static, so every applet instance loaded by the same class
					// loader shares this code base.
					EndUserResourceExtractor.codebaseURL = getCodeBase();
					library = new EndUserLibrary();
				}
				catch(Exception e)
				{
					// The library is left null and the error is rethrown unchecked, because
					// PrivilegedAction.run cannot declare checked exceptions.
					library = null;
					throw new RuntimeException(e);
				}
				return null;
			}
		});
	}	
	public String GetInstallPath() throws Exception
	{
		return (String)AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run()
			{
				try
				{	
					return EndUserResourceExtractor.GetInstallPath();					
				}
				catch(Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		});
	}
	public String SelectFile(boolean bRead, String defaultFileName)
	{
	    return (String)AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run()
			{
				JFileChooser chooser = new JFileChooser();
				chooser.setFileHidingEnabled(false);
			
				// A null or empty default leaves the chooser at its own starting folder.
				if (defaultFileName != null && !defaultFileName.equals(""))
				{
					chooser.setSelectedFile(new File(defaultFileName));
				}
			
				int retval;
				if (bRead)
				{
					retval = chooser.showOpenDialog(null);
				}
				else
				{
					retval = chooser.showSaveDialog(null);
				}
			
				// Cancel or a dialog error returns an empty string and adds nothing to
				// selectedFiles.
				if(retval != JFileChooser.APPROVE_OPTION)
				{			
					return "";
				}
				// A file picked in a save dialog may not exist yet; it is still recorded so that a
				// later WriteFile can create it.
				selectedFiles.add(chooser.getSelectedFile());
				return chooser.getSelectedFile().getAbsolutePath();
			}			
		});
	}
	public void WriteFile(final String fileName, final byte[] data) throws Exception
	{
	    try
	    {
		AccessController.doPrivileged(new PrivilegedExceptionAction()
		{
		    public Object run() throws Exception
		    {
		    	File file = SelectedFile(fileName);
				try (FileOutputStream outputStream = new FileOutputStream(file))
				{
					outputStream.write(data);
				}
				return null;
		    }
		});
	    }
	    catch(PrivilegedActionException e)
	    {
		// PrivilegedActionException wraps only checked exceptions such as IOException. Unchecked
		// ones, like the SecurityException from SelectedFile, pass through doPrivileged unchanged.
		throw e.getException();
	    }
	}
	public byte[] ReadFile(final String fileName) throws Exception
	{
	    try
	    {
		return (byte[])AccessController.doPrivileged(new PrivilegedExceptionAction()
		{
		    public Object run() throws Exception
		    {
		    	File file = SelectedFile(fileName);
				// The buffer is sized from the file's length at this moment. A missing file
				// reports length 0, and the FileInputStream that follows then throws
				// FileNotFoundException.
				byte data[] = new byte[(int)file.length()];
				try (FileInputStream inputStream = new FileInputStream(file))
				{
					inputStream.read(data);
				}
				return data;
		    }
		});
	    }
	    catch(PrivilegedActionException e)
	    {
		throw e.getException();
	    }
	}	
	public String SelectFolder()
	{
		return (String)AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run()
			{
				JFileChooser chooser = new JFileChooser();
				// Only folders can be picked here. In SelectedFile, a chosen folder admits every
				// file beneath it.
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setAcceptAllFileFilterUsed(false);
			
				if(chooser.showDialog(null, "Обрати") != JFileChooser.APPROVE_OPTION)
				{
					return "";				
				}
			
				selectedFiles.add(chooser.getSelectedFile());
				return chooser.getSelectedFile().getAbsolutePath();
			}
		});		
	}
	public void CreateFolder(final String folderName) throws Exception
	{
		AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run()
			{
				File folder = new File(folderName);
				if (!folder.exists())
				{
					// mkdir creates only the last name in the path, so the parent folder must
					// already exist.
					folder.mkdir();
				}
				return null;
			}
		});
	}	
}
