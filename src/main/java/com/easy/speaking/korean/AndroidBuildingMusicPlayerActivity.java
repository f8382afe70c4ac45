package com.easy.speaking.korean;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class AndroidBuildingMusicPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener,LoaderManager.LoaderCallbacks {

    private ImageButton playButton;
    private ImageButton forwardButton;
    private ImageButton backwardButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageButton repeatButton;

    private ImageButton hideButton;
	private ImageButton downloadButton;
    private TextView titleView;
    private MyProgressBar downloadProgress;

    private SeekBar seekBar;

    private Handler handler = new Handler();

    // Media Player
    private MediaPlayer mediaPlayer;
    private int forwardMillis = 5000; // 5 seconds by default, can be changed based on seekForward time
    private int backwardMillis = 5000; // 5 seconds by default, can be changed based on seekBackward time
    private int songIndex = 0;
    private boolean shuffle = false;
    private boolean repeat = false;

    private ArrayList<HashMap<String, String>> songList = new ArrayList<HashMap<String, String>>();

    private LessonTreeAdapter adapter;
    private ExpandableListView unitList;
    protected int groupPosition = 0;
    protected int pendingIndex = -1;

    private SongListBuilder songBuilder;
    private int lessonId;

    private boolean downloaded;

    /**
     * True means play the lesson's own audio (lessonUrl) instead of the selected songList entry's
     * songPath. Next, previous and playSongAt clear it, and nothing in this class sets it back.
     */
    private boolean useLocalFile = true;
    /**
     * Tells a resume from a fresh start. True only after the play button paused playback, so the
     * next click calls start() rather than reloading the track.
     */
    private boolean paused = false;

    private String lessonUrl = null;
    private int duration;
    private int position;

    private AdView adView;
    private boolean adLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.player);

        // The ads SDK is initialised before initAds sends the first request.
        MobileAds.initialize(this, getString(R.string.app_id));

        initAds();

        // The launching intent must carry extras with url, lessonId, title and downloaded.
        // getExtras() returning null fails here.
        lessonUrl = getIntent().getExtras().getString("url");
        lessonId = getIntent().getExtras().getInt("lessonId");

        SharedPreferences prfs = this.getSharedPreferences("SpeakEnglish", MODE_PRIVATE);
        String font = prfs.getString("font", "WinInnwa");
        // An unrecognised font gives a null fontFace, and setTypeface(null) falls back to the
        // default typeface.
        Typeface fontFace = UnitListAdapter.fontFace(this, font);

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setTypeface(fontFace);
        titleView.setText(getIntent().getExtras().getString("title"));

        hideButton = (ImageButton) findViewById(R.id.btnHide);

        adapter = new LessonTreeAdapter(

                this, 
                R.layout.item_convlist_group,
                new int[] {R.id.item_unitgroup_name}, 
                R.layout.item_convlist_entry);

        unitList = (ExpandableListView) findViewById(R.id.unitlist_listview);
        unitList.setGroupIndicator(null);
        unitList.setAdapter(adapter);      
        unitList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                if (parent.isGroupExpanded(groupPosition))
                {
                    parent.collapseGroup(groupPosition);
                }
                else
                {
                    parent.expandGroup(groupPosition, true);
                }             
                // Returning true consumes the click, so the expand and collapse here, with
                // animation, is the only toggle applied.
                return true;
            }
        });

        // Id -1 is the group (conversation) loader. If it survived a configuration change it is
        // restarted so the query runs again for this lessonId.
        Loader<Cursor> loader = getLoaderManager().getLoader(-1);
        if ((loader != null) && !loader.isReset())
        {
            getLoaderManager().restartLoader(-1, null, this);
        }
        else
        {
            getLoaderManager().initLoader(-1, null, this);
        }

        downloaded = getIntent().getExtras().getBoolean("downloaded");

        downloadButton = (ImageButton) findViewById(R.id.btnDownload);

        if (downloaded) {
            downloadButton.setImageResource(R.drawable.ic_downloaded_action);
            downloadButton.setEnabled(false);
        }

        /**
         * Listening to download button click
         * */
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            	Context context = AndroidBuildingMusicPlayerActivity.this;

            	if (!NetworkChecker.isConnected(AndroidBuildingMusicPlayerActivity.this)) {
                    String toastMsg = "!Network Error";

    	            Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
    	            
            	} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	            	String toastMsg = context.getString(R.string.no_storage_permisson);

	    	        Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
				
	            } else { 
	            	// starting new Async Task
	            	startDownload();
	            }
            }
        });

        hideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	
            	//Check to see if it is in expanded state
            	if (hideButton.getTag().equals("Hide")) {
            		hideButton.setImageResource(R.drawable.ic_hide_action);
            		hideButton.setTag("Show");

            		// Expand All views
    	            for (int i = 0; i < adapter.getGroupCount(); i++) {
    	            	unitList.expandGroup(i);
    	            }
	            	
            	} else {
            		hideButton.setTag("Hide");
            		hideButton.setImageResource(R.drawable.ic_show_action);

            		// Collapse All views
    	            for (int i = 0; i < adapter.getGroupCount(); i++) {
    	            	unitList.collapseGroup(i);
    	            }
	            	
            	}

            }
        });

        // All player buttons
        downloadProgress = (MyProgressBar) findViewById(R.id.progressBar);
        downloadProgress.setVisibility(View.GONE);
        // The bar is determinate from 0 to 100, matching the percent from reportProgress.
        downloadProgress.setMax(100);
        downloadProgress.setIndeterminate(false);
        
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        forwardButton = (ImageButton) findViewById(R.id.btnForward);
        backwardButton = (ImageButton) findViewById(R.id.btnBackward);
        nextButton = (ImageButton) findViewById(R.id.btnNext);
        previousButton = (ImageButton) findViewById(R.id.btnPrevious);
        repeatButton = (ImageButton) findViewById(R.id.btnRepeat);

        seekBar = (SeekBar) findViewById(R.id.songProgressBar);

        // Mediaplayer
        mediaPlayer = new MediaPlayer();
        
        songBuilder = new SongListBuilder();

        // Listeners
        seekBar.setOnSeekBarChangeListener(this); // Important
        mediaPlayer.setOnCompletionListener(this); // Important

        /**
         * Play button click event
         * plays a song and changes button to pause image
         * pauses a song and changes button to play image
         * */
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // check for already playing
                if (mediaPlayer.isPlaying()) {
                    if(mediaPlayer!=null){
                        mediaPlayer.pause();
                        // Changing button image to play button
                        playButton.setImageResource(R.drawable.btn_play);
                        paused = true;
                    }
                } else {
                    // Resume song
                    if(mediaPlayer!=null){
                    	// Without a pause, the click reloads the current track through
                    	// playCurrent. With a pause, start() resumes from the paused position.
                    	if (!paused) {
                    		playCurrent();
                    	} else {
		                    mediaPlayer.start();
		                    // Changing button image to pause button
		                    playButton.setImageResource(R.drawable.btn_pause);
		                    paused = false;
                    	}
                    }
                }

            } 
        });

        /**
         * Forward button click event
         * Forwards song specified seconds
         * */
        forwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 // get current song position  
                int currentPosition = mediaPlayer.getCurrentPosition(); 
                // check if seekForward time is lesser than song duration
                if(currentPosition + forwardMillis <= mediaPlayer.getDuration()){ 
                    // forward song  
                    mediaPlayer.seekTo(currentPosition + forwardMillis);  
                }else{  
                    // forward to end position  
                    mediaPlayer.seekTo(mediaPlayer.getDuration());   
                }  
            }
        });

        /**
         * Backward button click event
         * Backward song to specified seconds
         * */
        backwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // get current song position  
                int currentPosition = mediaPlayer.getCurrentPosition(); 
                // check if seekBackward time is greater than 0 sec  
                if(currentPosition - backwardMillis >= 0){ 
                    // backward song  
                    mediaPlayer.seekTo(currentPosition - backwardMillis);   
                }else{  
                    // backward to starting position  
                    mediaPlayer.seekTo(0);  
                }  
            }
        });

        /**
         * Next button click event
         * Plays next song by taking currentSongIndex + 1
         * */
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	// Next and previous move from the lesson audio to the list entries.
            	useLocalFile = false;

                // check if next song is there or not
                if(songIndex < (songList.size() - 1)){
                    songIndex = songIndex + 1;
                }else{
                    // play first song
                    songIndex = 0;
                }

                playCurrent();
            }
        });

        /**
         * Back button click event
         * Plays previous song by currentSongIndex - 1
         * */
        previousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	useLocalFile = false;

                // Wraps from the first entry to the last.
                if(songIndex > 0){
                    songIndex = songIndex - 1;
                }else{
                    // play last song
                    songIndex = songList.size() - 1;
                }

                playCurrent();

            }
        });

        /**
         * Button Click event for Repeat button
         * Enables repeat flag to true
         * */
        repeatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(repeat){
                    repeat = false;
                    Toast.makeText(getApplicationContext(), "Repeat is OFF", Toast.LENGTH_SHORT).show();
                    repeatButton.setImageResource(R.drawable.btn_repeat);
                }else{
                    // make repeat to true
                    repeat = true;
                    Toast.makeText(getApplicationContext(), "Repeat is ON", Toast.LENGTH_SHORT).show();
                    // make shuffle to false
                    shuffle = false;
                    repeatButton.setImageResource(R.drawable.btn_repeat_focused);
                }
            }
        });

    }

    public void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.no_internet_title)
                .setMessage(R.string.no_internet_sub_title)
                .setPositiveButton(getString(R.string.positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Receiving song index from playlist view
     * and play the song
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 100 carries a songIndex extra to play.
        if(resultCode == 100){
            songIndex = data.getExtras().getInt("songIndex");
            // play selected song
            playCurrent();
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        seekBar = null;

        // stop() is only called while playing. release() then frees the player's resources.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            // Nulling the player here is what ends the progressUpdater loop.
            mediaPlayer = null;
        }
    }

    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Starts the background Async Task that downloads the audio files
     * */
    private void startDownload() {

        ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Downloading Audio. Please wait...");

        DownloadTask downloadTask = new DownloadTask(pDialog);

        // execute this when the downloader must be fired
        downloadTask.execute(new String[1]);

    }

    /**
     * Background Async Task to load Audio by making HTTP Request
     * */
    private void startLoading() {
    	
    	if (!isNetworkAvailable()) {
            showNoInternetDialog();
        } else {
	        ProgressDialog pDialog = new ProgressDialog(this);
	        pDialog.setMessage("Loading Audio. Please wait...");
	
	        LoadSongTask loadTask = new LoadSongTask(pDialog);
	
	        // execute this when the load task must be fired
	        loadTask.execute(new String[0]);
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // This only checks that an active network exists, not that it can reach the server.
        return activeNetworkInfo != null;
    }

    /**
     * Starting new song from a local file
     * */
    public void playSong() {

    	try {
    		// setDataSource is only valid in the Idle state, and reset() returns the player there
    		// from any earlier track. Without it, a second play throws IllegalStateException.
    		mediaPlayer.reset();
	        String songPath;
	        if (useLocalFile) {
	        	// The lesson's local path is played while useLocalFile is set; it needs no list
	        	// entry, so a lesson without conversations plays too.
	        	songPath = SongUrlHelper.toLocalPath(lessonUrl);
	        } else {
	        	// Get the current Song
	        	HashMap<String,String> currentSong = songList.get(songIndex);
	        	songPath = currentSong.get("songPath");
	        }
	
	        File myFile = new File(songPath);
	        FileInputStream is = new FileInputStream(myFile);
	        try {
	            mediaPlayer.setDataSource(is.getFD());
	        } finally {
	            // MediaPlayer leaves closing the descriptor to the caller, and closing is allowed
	            // once setDataSource has returned or failed.
	            is.close();
	        }
	        mediaPlayer.prepare();
	        mediaPlayer.start();
	        duration = mediaPlayer.getDuration();
	        position = mediaPlayer.getCurrentPosition();
	        // Changing Button Image to pause image
	        playButton.setImageResource(R.drawable.btn_pause);
	
	        // set Progress bar values
	        seekBar.setMax(duration);
	        seekBar.setEnabled(true);
	        seekBar.setProgress(position);
	
	        // Updating progress bar
	        startProgressUpdates();
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			// Next or previous in a lesson without conversations has no entry to play.
			e.printStackTrace();
		}

    }
    
    public void playSongAt(int index) {
        // The index is taken as one-based: playSongAt(3) selects songList entry 2. Passing 0 gives
        // -1, and songList.get fails.
        songIndex = index - 1;
        useLocalFile = false;
        playCurrent();
    }
    
    public void playCurrent() {
        
	    // Downloaded lessons play from disk synchronously. Otherwise the prepared-listener must be
	    // in place before startLoading, so that playback begins once the background prepare
	    // finishes.
	    if (downloaded) {
	    	playSong();
	    } else {
	    	
			// Start playback once the streamed audio is prepared
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Start playback
					mp.start();
			        duration = mp.getDuration();
			        position = mp.getCurrentPosition();
			        // Changing Button Image to pause image
			        playButton.setImageResource(R.drawable.btn_pause);
		
			        // set Progress bar values
			        seekBar.setMax(duration);
			        seekBar.setEnabled(true);
			        seekBar.setProgress(position);
			
			    	// Updating progress bar
			    	startProgressUpdates();	
				}
			
			});
		
			// Start Loading Audio from URL
			startLoading();

	    }
        
    }

    /**
     * On Song Playing completed
     * if repeat is ON play same song again
     * if shuffle is ON play random song
     * */
    @Override
    public void onCompletion(MediaPlayer arg0) {

        // check for repeat is ON or OFF
        if(repeat){
            // repeat is on play same song again
            playCurrent();
        } else if (shuffle) {
            // shuffle is on - play a random song
            songIndex = new Random().nextInt(songList.size());
            playCurrent();
        } else{      	
            // no repeat or shuffle - nothing follows, so show play button
        	playButton.setImageResource(R.drawable.btn_play);
        }	
    }

    /**
     * Keeps the seek bar in step with playback
     * */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The updater reposts itself every 100 ms. Once onDestroy nulls mediaPlayer, the next
            // run stops the loop.
            if (mediaPlayer != null) {
	            long currentPosition = mediaPlayer.getCurrentPosition();

	            seekBar.setProgress((int) currentPosition);
	
	            // Updating progress bar
	            handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    /**
     * When user starts moving the progress handler
     * */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * When user stops moving the progress hanlder
     * */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // startProgressUpdates adds another post on every call. Removing first keeps exactly one
        // updater loop running, or the seek bar would be polled twice per 100 ms.
        handler.removeCallbacks(progressUpdater);
        int currentPosition = seekBar.getProgress();

        // forward or backward to certain seconds
        mediaPlayer.seekTo(currentPosition);

        // update timer progress again
        startProgressUpdates();
    }

    /**
     * AsyncTask for loading song data from queued URL
     * */
    class LoadSongTask extends AsyncTask implements
            MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener {

        /**
         * -1 on failure, 1 once prepare succeeded. finishLoad only dismisses the dialog whatever
         * the value.
         */
        int loadResult = -1;

        public ProgressDialog progressDialog;

        final String songFileName = "song.mp3";

        public LoadSongTask(ProgressDialog pDialog) {
            super();

            progressDialog = pDialog;
        }

        @Override
        public void onPreExecute() {
            progressDialog.show();
        }

        /**
         * Preparing the media player in background thread
         * */

        protected Integer loadSong(String... params) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setOnBufferingUpdateListener(this);
                // This replaces the activity as completion listener. After a streamed load,
                // completion is handled by LoadSongTask.onCompletion, which knows only repeat, not
                // shuffle.
                mediaPlayer.setOnCompletionListener(this);
                
                String songPath;
                if (useLocalFile) {
                	// As in playSong, with the lesson's remote URL and no list entry.
                	songPath = SongUrlHelper.toRemoteUrl(lessonUrl);
                } else {
                	// Get the current Song
                	HashMap<String,String> currentSong = songList.get(songIndex);
                	songPath = currentSong.get("songPath");
                }
                
                mediaPlayer.setDataSource(songPath);
                // prepare() blocks until the source is ready, which is why it runs on the
                // background thread. Nothing here starts playback; that is left to the
                // OnPreparedListener that playCurrent installs before the task starts.
                mediaPlayer.prepare();
                loadResult = 1;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return loadResult;
        }

        protected void finishLoad(Integer loaded) {
            super.onPostExecute(loaded);
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The cast works only because startLoading passes a String[] as the varargs array.
            // Passing loose Object values to execute would give an Object[] here and a
            // ClassCastException.
            return loadSong((String[]) params);
        }

        @Override
        protected void onPostExecute(Object loaded) {
            finishLoad((Integer) loaded);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }

        @Override
        public void onCompletion(MediaPlayer mp) {

            handler.removeCallbacks(progressUpdater);
            // The player is stopped and reset on completion, so a later play click with paused
            // false reloads through playCurrent.
            mediaPlayer.stop();
            mediaPlayer.reset();

            // check for repeat is ON or OFF
            if(repeat){
                // repeat is on play same song again
                playCurrent();
            } else{
                // no repeat - show play button
            	playButton.setImageResource(R.drawable.btn_play);

            }
        }

    }
    
    /**
     * Background Async Task to download file
     * */
    class DownloadTask extends AsyncTask {

        public ProgressDialog progressDialog;


        public DownloadTask(ProgressDialog pDialog) {
            super();

            progressDialog = pDialog;
            // The dialog cannot be dismissed while the download runs, which keeps the activity's
            // buttons out of reach until finishDownload.
            progressDialog.setCancelable(false);
        }

        @Override
        public void onPreExecute() {
            progressDialog.show();
            downloadProgress.setVisibility(View.VISIBLE);
        }

        /**
         * Publishing download progress
         * */
        private void reportProgress(int current, int total) {
            // The 100l literal makes the multiply long, so a large current value cannot overflow
            // int. For example, 3 of 8 gives 37. total is always songList.size() + 1, so it is
            // never zero.
            long percent = current * 100l / total;
            publishProgress(new String[] {String.valueOf((int)percent), String.valueOf(current), String.valueOf(total)});
        }

        private void downloadFile(String songTitle) throws IOException {

            int count;

            URL url = new URL(SongUrlHelper.toRemoteUrl(songTitle));
            URLConnection connection = url.openConnection();
            connection.connect();

            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            // FileOutputStream does not create missing parent directories, so the directory is
            // created before any file is opened.
            File direct = new File(Environment.getExternalStorageDirectory() + "/LearnEnglishForMM/V1");

            if(!direct.exists()) {
                direct.mkdirs();
            }

            String filePath = SongUrlHelper.toLocalPath(songTitle);

            // Output stream to write file
            OutputStream output = new FileOutputStream(filePath);

            byte data[] = new byte[1024];

            try {
                // read returns -1 only at end of stream. Only count bytes are written, because the
                // last read usually fills part of the buffer.
                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
            } finally {
                // closing streams, also when reading or writing fails
                output.close();
                input.close();
            }
        }

        /**
         * Downloading every song, then the lesson audio, in background thread
         * */
        protected String downloadAll(String... params) {

            for(int i=0; i < songList.size(); i++) {

                try {

                    HashMap<String,String> currentSong = songList.get(i);
                    String songTitle = currentSong.get("songTitle");

                    downloadFile(songTitle);

                    // The lesson audio counts as one extra step in the total. With 4 songs, the
                    // loop reports 20, 40, 60 and 80 percent.
                    reportProgress(i + 1, songList.size() + 1);

                } catch (final Exception e) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            Toast.makeText(progressDialog.getContext(), "!Network Error", Toast.LENGTH_LONG).show();
                        }
                    });

                    // Any song failure stops the loop and returns null. finishDownload then leaves
                    // the lesson unmarked. The toast is posted to the UI thread because this runs
                    // on the background thread.
                    return null;
                }
            }

            // A failure on the lesson audio also returns null, so the lesson is not marked
            // downloaded without its audio.
            try {
                downloadFile(lessonUrl);
                reportProgress(songList.size() + 1, songList.size() + 1);
            } catch (Exception e) {
            	e.printStackTrace();
            	return null;
            } 

            return "Downloaded";
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // As in LoadSongTask, the cast depends on startDownload passing a String[]. Its single
            // null element is never read by downloadAll.
            return downloadAll((String[]) params);
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(Object fileName) {
            finishDownload((String) fileName);
        }

        protected void finishDownload(String fileName) {

            // A null result means a download failed. Only the progress UI is hidden then.
            if (fileName != null) {
                downloadButton.setImageResource(R.drawable.ic_downloaded_action);

                ContentValues lessonValues = new ContentValues();
                lessonValues.put("download", "true");
                getContentResolver().update(KoreanContentProvider.TODOS_URI, lessonValues, "_id=" + lessonId, null);

                songList.clear();

                // The list is rebuilt with local paths. Setting downloaded makes playCurrent use
                // playSong from now on instead of streaming.
                songList = songBuilder.buildLocalList(adapter);

                downloaded = true;

            }

            downloadProgress.setVisibility(View.GONE);
            progressDialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            	updateProgress((String[]) values);

        }

        protected void updateProgress(String... values) {

	        downloadProgress.setProgress(Integer.parseInt(values[0]));
	        // Shows the counts, e.g. "2 / 5".
	        downloadProgress.setText(values[1] + " / " + values[2]);

        }
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		CursorLoader cursorLoader = null;
		String[] projection;
		String selection;
		String[] selectionArgs;
		Uri uri;

		// Any other id is a conversation group _id. applyCursor maps it to an adapter position
		// through getGroupMap.
		if (id != -1) {
			// load conversation items

			selectionArgs = new String[] {String.valueOf(lessonId), String.valueOf(id)};
			projection = new String[] {"_id", "name", "NormalAudio", "SlowAudio"};
			selection = "(( lessonId = ? ) AND ( _id = ? ) )";
			uri = Uri.parse(KoreanContentProvider.CONVGROUP_URI + "/" + id);

			cursorLoader =  new CursorLoader(this, 
					uri,
					projection,
					selection,
					selectionArgs,
					null);	
		} else {
			// load conversations
			selectionArgs = new String[] {String.valueOf(lessonId)};
			SharedPreferences prfs = getApplicationContext().getSharedPreferences("SpeakEnglish", MODE_PRIVATE);
			String font = prfs.getString("font", "WinInnwa");

			// The font preference value is used as a column name. Every stored font value must
			// therefore match a column in the conversation table.
			projection = new String[] {"_id", "name", "first", font, "lessonId", "NormalAudio"};
			// Conversations without NormalAudio are left out, so every group row has audio to
			// build a song from.
			selection = "( lessonId = ? ) AND (NormalAudio NOTNULL) ";

			cursorLoader = new CursorLoader(this, 
					KoreanContentProvider.CONVGROUP_URI,
					projection,
					selection,
					selectionArgs,
					null);

		}

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		applyCursor(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		int id = loader.getId();
		
		if (id != -1) {
			try {
				// The loader id is a group id; unboxing fails, as in applyCursor, when it is unmapped.
				adapter.setChildrenCursor(adapter.getGroupMap().get(id), null);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else {
			// Clearing the group cursor drops all groups. Child resets above only clear one group.
			adapter.setGroupCursor(null);
		}
	}

	public void applyCursor(Loader<Cursor> loader, Cursor data) {
		int id = loader.getId();

		// Swap the new cursor in. (The framework will take care of closing the
		// old cursor once we return.)
		if (id != -1) {
			// A cursor closed before delivery is skipped rather than handed to the adapter.
			if (!data.isClosed()) {
				HashMap<Integer, Integer> groupIds = adapter.getGroupMap();
				int index;
				try {
					// Unboxing throws NullPointerException when the id has no entry in the group
					// map. The cursor is then not applied.
					index = groupIds.get(id);
					adapter.setChildrenCursor(index, data);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			
		} else {
			// for group data
			adapter.setGroupCursor(data);

			// songList is rebuilt on every group cursor delivery, with local or remote paths
			// depending on downloaded.
			songList = downloaded ? songBuilder.buildLocalList(adapter) : songBuilder.buildRemoteList(adapter);

		}
	}

    public void initAds() {
        adView = (AdView) findViewById(R.id.ad_view);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // adLoaded must be set before showAdIfReady, or it would request another ad
                // instead of showing the view.
                adLoaded = true;

                showAdIfReady();
            }

        });

        loadAdRequest();
    }

    public void loadAdRequest() {

        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();

        adView.loadAd(adRequest);
    }

    public void showAdIfReady() {

        if (adView != null) {
            if (adLoaded) {
                adView.setVisibility(View.VISIBLE);
            } else {
                // Until an ad has loaded, each call sends a fresh request.
                loadAdRequest();
            }
        }
    }

    @Override
    public void onPause() {

        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

}
