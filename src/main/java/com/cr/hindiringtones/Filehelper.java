/*
 * Holds one list entry: the asset file name shown as the title, the asset path used for playback,
 * a length string and the drawable resource id drawn as the row image. The no-argument constructor
 * leaves every field unset until its setter runs.
 */
package com.cr.hindiringtones;

public class Filehelper {

	 private String FileName;
	    private String AudioPath;
	    private String Length;
	    private int imagepath;
		boolean ischeckedflag;
	    public String getFileName() {
	        return FileName;
	    }

	    public void setFileName(String FileName) {
	        this.FileName = FileName;
	    }

	   
	    public String getaudioPath() {
	        return AudioPath;
	    }

	    public void setaudioPath(String AudioPath) {
	        this.AudioPath = AudioPath;
	    }

	    public String getLength() {
	        return Length;
	    }

	    public void setLength(String Length) {
	        this.Length = Length;
	    }
	    public int getimagepath() {
	        return imagepath;
	    }

	    public void setimagepath(int imagepath) {
	        this.imagepath = imagepath;
	    }

	    Filehelper() {}
}
