/*
 * Backs a list of bundled audio clips whose rows play, pause and seek one shared MediaPlayer, and
 * lets the user install a clip as ringtone, notification, alarm or contact ringtone. getView binds
 * each row and wires its listeners. A click either toggles the player for the selected row or
 * calls play_audio for a new row, which prepares the asset and starts a Handler loop. That loop
 * repaints whichever seek bar and time label setSeekbar last registered. selected_position,
 * seek_bar and txt_time_show_selected are the state shared by the row listeners, the loop and
 * afterCompletion, and setListarray must run before the list calls getCount.
 */
package com.cr.hindiringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Implementing MainActivity.Helper lets the activity pause playback through search_update and
 * resume it through Afterresume.
 */
public class CustomBaseAdapter extends BaseAdapter implements MainActivity.Helper {


	private LayoutInflater inflater = null;
	List<Filehelper> rowItems;
	Context context;
	MediaPlayer mp_audio_player;
	/**
	 * Index of the row whose clip is loaded in the player; afterCompletion writes 2222 back when
	 * no row is selected.
	 */
	int selected_position=2222;
	Activity activity;
	int seekbar_position=0;
	
	Utilities utils;
	String gettime;
	int progress;
	/**
	 * The selected row's bar and label that the update loop writes into; they are replaced
	 * whenever a row registers itself, because recycled row views can change which view shows the
	 * selected row.
	 */
	SeekBar seek_bar;
	TextView txt_time_show_selected;
	String file_path;
	/**
	 * Caches a row's child views in the view tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder{
		ImageView img_play_pause,img_setas;
		TextView txt_song_name,txt_time_show;
		SeekBar sk_bar;
	}

	public CustomBaseAdapter(Context context,Activity activity) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// One player serves every row, so starting another row's clip resets whatever was playing
		// before.
		mp_audio_player=new MediaPlayer();
		this.activity=activity;
		// When a clip ends, the loop is stopped and the bar is hidden through afterCompletion.
		mp_audio_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				afterCompletion();
			}
		});
		utils=new Utilities();
	}
	public void setListarray(List<Filehelper> rowItems){
		this.rowItems=rowItems;
	}
	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the Filehelper at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Visibility comes from selected_position, not from the recycled view's earlier state: the
	 * selected row re-registers its bar as the loop target, and every other row is zeroed and
	 * hidden so it never shows another row's progress.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_layout, null);
			holder=new ViewHolder();
			holder.img_play_pause=convertView.findViewById(R.id.imageView_play_pause);
			holder.img_setas=convertView.findViewById(R.id.imageView_set_as);
			holder.txt_song_name=convertView.findViewById(R.id.textView_song_name);
			holder.txt_time_show=convertView.findViewById(R.id.textView_time);
			holder.sk_bar=convertView.findViewById(R.id.seekBar_play_progress);
			// A maximum of 100 matches the percentage that the update loop writes and the scale
			// that progressToTimer reads.
			holder.sk_bar.setMax(100);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		if(position==selected_position){
			if(mp_audio_player.isPlaying()){
				holder.sk_bar.setVisibility(View.VISIBLE);
				holder.txt_time_show.setVisibility(View.VISIBLE);
			}
			
			setSeekbar_witoutnotifi(holder.sk_bar, holder.txt_time_show);
		}else{
			holder.sk_bar.setProgress(0);
			holder.sk_bar.setVisibility(View.INVISIBLE);
			holder.txt_time_show.setVisibility(View.INVISIBLE);
		}

		  // Pressed and focused states draw overlay_image over the row picture. The empty state
		  // set is the fallback and must be added last, because StateListDrawable uses the first
		  // state that matches.
		  Drawable[] layers = new Drawable[2];
		  layers[0] = context.getResources().getDrawable(rowItems.get(position).getimagepath());
		  layers[1] = context.getResources().getDrawable(R.drawable.overlay_image); //the image to overlay on selected/pressed state

		  LayerDrawable layerDrawable = new LayerDrawable(layers);

		  StateListDrawable states = new StateListDrawable();
		  states.addState(new int[] {android.R.attr.state_pressed}, layerDrawable);
		  states.addState(new int[] {android.R.attr.state_focused}, layerDrawable);
		  states.addState(new int[] { }, context.getResources().getDrawable(rowItems.get(position).getimagepath()));

		  holder.img_play_pause.setImageDrawable(states);
		
		
		
		
		// Three cases: the same row playing pauses, the same row paused resumes and posts the
		// update task, and any other row loads its clip. For example, tapping row 3 while row 1
		// plays reaches the else branch, because selected_position is still 1.
		holder.txt_song_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mp_audio_player.isPlaying()&&selected_position==position){
					mp_audio_player.pause();
				}else if(!mp_audio_player.isPlaying()&&selected_position==position){
					mp_audio_player.start();
					updateProgressBar();
					
					SetInvisibleToVisible();
				}
				else{
					play_audio(position, rowItems.get(position).getaudioPath());
					// The rebind that notifyDataSetChanged triggers runs after this handler
					// returns, when selected_position already holds this row, so the other rows
					// then hide their bars.
					setSeekbar(holder.sk_bar,holder.txt_time_show);
					holder.sk_bar.setVisibility(View.VISIBLE);
					holder.txt_time_show.setVisibility(View.VISIBLE);
				}
				
				
				  Drawable[] layers = new Drawable[2];
				  layers[0] = context.getResources().getDrawable(rowItems.get(position).getimagepath());
				  layers[1] = context.getResources().getDrawable(R.drawable.overlay_image); //the image to overlay on selected/pressed state

				  LayerDrawable layerDrawable = new LayerDrawable(layers);

				  StateListDrawable states = new StateListDrawable();
				  states.addState(new int[] {android.R.attr.state_pressed}, layerDrawable);
				  states.addState(new int[] {android.R.attr.state_focused}, layerDrawable);
				  states.addState(new int[] { }, context.getResources().getDrawable(rowItems.get(position).getimagepath()));

				  holder.img_play_pause.setImageDrawable(states);
				
				// Assigned last so that the checks above compare against the row that was selected
				// before this tap.
				selected_position=position;
				// Every play or pause tap also runs the activity's interstitial ad step.
				MainActivity.show_interstitial_ads_task();	
			}
		});
		// The image runs the same three-way toggle as the song name.
		holder.img_play_pause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mp_audio_player.isPlaying()&&selected_position==position){
					mp_audio_player.pause();
				}else if(!mp_audio_player.isPlaying()&&selected_position==position){
					mp_audio_player.start();
					updateProgressBar();
					SetInvisibleToVisible();
				}
				else{
					play_audio(position, rowItems.get(position).getaudioPath());
					setSeekbar(holder.sk_bar,holder.txt_time_show);
					holder.sk_bar.setVisibility(View.VISIBLE);
					holder.txt_time_show.setVisibility(View.VISIBLE);
				}
				
				
				  Drawable[] layers = new Drawable[2];
				  layers[0] = context.getResources().getDrawable(rowItems.get(position).getimagepath());
				  layers[1] = context.getResources().getDrawable(R.drawable.overlay_image); //the image to overlay on selected/pressed state

				  LayerDrawable layerDrawable = new LayerDrawable(layers);

				  StateListDrawable states = new StateListDrawable();
				  states.addState(new int[] {android.R.attr.state_pressed}, layerDrawable);
				  states.addState(new int[] {android.R.attr.state_focused}, layerDrawable);
				  states.addState(new int[] { }, context.getResources().getDrawable(rowItems.get(position).getimagepath()));

				  holder.img_play_pause.setImageDrawable(states);
				
				selected_position=position;	
				MainActivity.show_interstitial_ads_task();	
			}
		});
		
		
		// The clip is copied to external storage first, so the dialog opens only while that
		// storage is mounted.
		holder.img_setas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(issdcardpresent()){
					show_alertbox(rowItems.get(position).getFileName());
				}else{
					Toast.makeText(context, "Please check your sdcard",Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The title is the text between the first "-" and ".mp3". For example, "12-Tune Name.mp3"
		// gives "Tune Name"; without a "-", start is -1 and the title begins at index 0.
		int start=rowItems.get(position).getFileName().indexOf("-");
		int end=rowItems.get(position).getFileName().indexOf(".mp3");
		holder.txt_song_name.setText(rowItems.get(position).getFileName().substring(start+1, end));
		
		// Dragging the bar of a row that isn't selected snaps it back to 0. On the selected row,
		// the released percentage is converted to milliseconds and the player seeks there.
		holder.sk_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(position!=selected_position){
					holder.sk_bar.setProgress(0);
				}else{
					seekbar_position=seekBar.getProgress();
					int totalDuration = mp_audio_player.getDuration();
					int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
					mp_audio_player.seekTo(currentPosition);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if(position!=selected_position){
					holder.sk_bar.setProgress(0);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
		
		return convertView;

	}
	/**
	 * reset returns the player to idle so that setDataSource is allowed again. The asset is read
	 * through its offset and length inside the package, and prepare runs synchronously before
	 * start. After an IOException the stack trace is printed and the update task is still posted.
	 */
	public void play_audio(int position,String mp3_path) {
		mp_audio_player.reset();
		
				AssetFileDescriptor descriptor;
				try {
					descriptor = context.getAssets().openFd(mp3_path);
					mp_audio_player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
							descriptor.getLength());
					descriptor.close();
					mp_audio_player.prepare();
					mp_audio_player.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
		
	updateProgressBar();
}
	/**
	 * Each run of the task posts itself again, so the loop runs every 100 ms until afterCompletion
	 * removes it.
	 */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
		
	}
	/**
	 * Handler() binds to the looper of the thread that builds the adapter, so the task runs there
	 * and may update views.
	 */
	private	 Handler mHandler = new Handler();
	/**
	 * Updates the seek bar and remaining time while playing
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
	@Override
	public void run() {
		// Worked example: with a total of 30000 ms and a position of 12000 ms, the label shows the
		// remaining 18000 ms as formatted by Utilities, and the bar gets the percentage from
		// getProgressPercentage.
		long totalDuration = mp_audio_player.getDuration();
		long currentDuration = mp_audio_player.getCurrentPosition();
		
		progress = utils.getProgressPercentage(currentDuration, totalDuration);
		gettime=utils.milliSecondsToTimer(totalDuration - currentDuration);
		seek_bar.setProgress(progress);
		txt_time_show_selected.setText(gettime);
		

		// Run again after 100 milliseconds
		mHandler.postDelayed(this, 100);
	}
	};
	/**
	 * Registers a row's bar and label as the loop target, shows them, and rebinds the list so the
	 * other rows hide theirs.
	 */
	public void setSeekbar(SeekBar seek_bar,TextView txt_vw) {
		this.seek_bar=seek_bar;
		this.seek_bar.setMax(100);
		this.txt_time_show_selected=txt_vw;
		SetInvisibleToVisible();
		notifyDataSetChanged();
	}
	/**
	 * The null check covers calls made before any row has registered a bar, such as Afterresume
	 * before the first play.
	 */
	public void SetInvisibleToVisible() {
		if(seek_bar==null||txt_time_show_selected==null)return;
		if(seek_bar.getVisibility()==View.INVISIBLE){
			seek_bar.setVisibility(View.VISIBLE);
		}
		if(txt_time_show_selected.getVisibility()==View.INVISIBLE){
			txt_time_show_selected.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Used from getView, where calling notifyDataSetChanged would trigger yet another rebind.
	 */
	public void setSeekbar_witoutnotifi(SeekBar seek_bar,TextView txt_vw) {
		this.seek_bar=seek_bar;
		this.seek_bar.setMax(100);
		this.txt_time_show_selected=txt_vw;
	}
	@Override
	public void search_update() {
		mp_audio_player.pause();
	}
	/**
	 * Creates the songs folder and a category subfolder on external storage, copies the asset from
	 * the assets audio folder into it in 1024-byte chunks, then registers the copy. The
	 * try-with-resources closes both streams, and a copy failure shows a toast and returns before
	 * registration. category is the dialog label, and "Contact_ringtone" does nothing after the
	 * copy.
	 */
	public void Download_sdcard_Ringtone_notification_alarm(String category,String song_file_name) {
		file_path=Environment.getExternalStorageDirectory()+"/"+context.getResources().getString(R.string.folder_name_for_songs);
		File main_flder=new File(file_path);
		try{
			main_flder.mkdirs();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		String category_folder_path=file_path+"/"+category;
		File category_folder=new File(category_folder_path);
		try{
			category_folder.mkdirs();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		 // create empty file for output
	    File  newSoundFile = new File(category_folder_path, song_file_name);
		 
	        // put sound data in it
	     AssetManager assetManager = context.getAssets();
	     InputStream fis = null;
		try {
	    	fis=assetManager.open(context.getResources().getString(R.string.folder_name_inside_assets_for_audio_files)+"/"+song_file_name);
		}catch (Exception e) {
		}
	   
	    int read = 0;
	    try (InputStream in = fis; FileOutputStream fos = new FileOutputStream(newSoundFile)) {
			byte[] readData = new byte[1024];
			while ((read = in.read(readData)) != -1) {
			    fos.write(readData, 0, read);
			}
		} catch (IOException e) {
			Toast.makeText(context, "Could not set as "+category, Toast.LENGTH_SHORT).show();
			return;
		}
	    
		
		if(category.equals("Ringtone")){
			set_Ringtone_notification_alarm(newSoundFile.getAbsolutePath(),"Ringtone",song_file_name);
			
		}else if(category.equals("Alarm")){
			set_Ringtone_notification_alarm(newSoundFile.getAbsolutePath(),"Alarm",song_file_name);
			
		}else if(category.equals("Notification")){
			set_Ringtone_notification_alarm(newSoundFile.getAbsolutePath(),"Notification",song_file_name);
			
		}else if(category.equals("Contact_ringtone")){
			
		}
	}
	/**
	 * The MediaStore row flags the file as ringtone, notification and alarm all at once, and not
	 * as music; category chooses only which system default is overwritten.
	 */
	public void set_Ringtone_notification_alarm(String filepath, String category,String file_name) {
		File file_audio=new File(filepath);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file_audio.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, file_name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.MediaColumns.SIZE, file_audio.length());
		values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		//Insert it into the database
		Uri newUri = MediaStore.Audio.Media.getContentUriForPath(file_audio.getAbsolutePath());
		// The insert result becomes the default sound. A file entered before gets no new row, so its
		// row is looked up. Without a row, or if setting it fails, the toast says so.
		Uri uri = context.getContentResolver().insert(newUri, values);
		if(uri==null){
			Cursor cursor = context.getContentResolver().query(newUri, new String[] { MediaStore.MediaColumns._ID },
					MediaStore.MediaColumns.DATA+"=?", new String[] { file_audio.getAbsolutePath() }, null);
			if(cursor!=null&&cursor.moveToFirst())uri=ContentUris.withAppendedId(newUri, cursor.getLong(0));
			if(cursor!=null)cursor.close();
			if(uri==null){
				Toast.makeText(context, "Could not set as "+category, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// setActualDefaultRingtoneUri writes system settings and can throw, for example
		// SecurityException when settings may not be written; catching Throwable turns any such
		// failure into the toast.
		try {
			  if(category.equals("Ringtone")){
				  RingtoneManager.setActualDefaultRingtoneUri(
					      context,
					      RingtoneManager.TYPE_RINGTONE,
					      uri);
			}else if(category.equals("Alarm")){
				RingtoneManager.setActualDefaultRingtoneUri(
					      context,
					      RingtoneManager.TYPE_ALARM,
					      uri);
			}else if(category.equals("Notification")){
				RingtoneManager.setActualDefaultRingtoneUri(
					      context,
					      RingtoneManager.TYPE_NOTIFICATION,
					      uri);
			}
			  
			 
		}catch (Throwable t) {
			Toast.makeText(context, "Could not set as "+category, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(context, "Set as "+category, Toast.LENGTH_SHORT).show();
	}
	
	public void afterCompletion() {
		// Stops the timer so the hidden bar is no longer updated after playback ends. No row is
		// selected any more, so coming back to the screen doesn't play the track again.
		mHandler.removeCallbacks(mUpdateTimeTask);
		selected_position=2222;
		if((seek_bar.getVisibility()==View.VISIBLE)&&(txt_time_show_selected.getVisibility()==View.VISIBLE)){
			txt_time_show_selected.setVisibility(View.INVISIBLE);
			seek_bar.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Reads the contact's _ID and LOOKUP_KEY from uri, builds its lookup URI, and returns
	 * unchanged if that URI is null. It then copies the asset into a contact_ringtone folder and
	 * stores the copy's absolute path in the contact's custom_ringtone column.
	 */
	public void SetRingtone_for_contact(Uri uri,String file_name) {
		String[] projection = new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY };

		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		cursor.moveToFirst();

		Uri contactUri = null;
		try {
			long id = cursor.getLong(0);
			String lookupKey = cursor.getString(1);
			contactUri = ContactsContract.Contacts.getLookupUri(id, lookupKey);
			if (contactUri == null)
				return;
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		
		
		file_path=Environment.getExternalStorageDirectory()+"/"+context.getResources().getString(R.string.folder_name_for_songs);
		File main_flder=new File(file_path);
		try{
			main_flder.mkdirs();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		String category_folder_path=file_path+"/"+"contact_ringtone";
		File category_folder=new File(category_folder_path);
		try{
			category_folder.mkdirs();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		 // create empty file for output
	    File  newSoundFile = new File(category_folder_path, file_name);
		 
	        // put sound data in it
	     AssetManager assetManager = context.getAssets();
	     InputStream fis = null;
		try {
	    	fis=assetManager.open(context.getResources().getString(R.string.folder_name_inside_assets_for_audio_files)+"/"+file_name);
		}catch (Exception e) {
		}
	   
	    int read = 0;
	    try (InputStream in = fis; FileOutputStream fos = new FileOutputStream(newSoundFile)) {
			byte[] readData = new byte[1024];
			while ((read = in.read(readData)) != -1) {
			    fos.write(readData, 0, read);
			}
		} catch (IOException e) {
			Toast.makeText(context, "Could not set as contact ringtone", Toast.LENGTH_SHORT).show();
			return;
		}
	    
		
		
		ContentValues values = new ContentValues();
		values.put("custom_ringtone", newSoundFile.getAbsolutePath());
		context.getContentResolver().update(contactUri, values,
				null, null);
		Toast.makeText(context, "Set as contact ringtone", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Item 4 is Cancel and item 2 goes to MainActivity.setringtone. The labels Ringtone,
	 * Notification and Alarm are passed on unchanged as the category, and they match the branches
	 * in Download_sdcard_Ringtone_notification_alarm exactly.
	 */
	public void  show_alertbox(final String file_name) {
		final CharSequence[] items = {"Ringtone", "Notification","Contact Ringtone", "Alarm","Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Set as");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		        if(item==4){
		        	 builder.create().dismiss();
		        }else if(item==2){
		        	 ((MainActivity) activity).setringtone(file_name);
				       
		        }else{
		        	Download_sdcard_Ringtone_notification_alarm(items[item].toString(),file_name);
		        }
		    }
		});

		AlertDialog alert = builder.create();

		alert.show();
	}
	public boolean issdcardpresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Starts the shared player whenever it isn't playing and shows the registered bar again; it
	 * doesn't post the update task.
	 */
	@Override
	public void Afterresume() {
		if(mp_audio_player!=null&&!mp_audio_player.isPlaying()){
			mp_audio_player.start();
			SetInvisibleToVisible();
		}
	}

}
