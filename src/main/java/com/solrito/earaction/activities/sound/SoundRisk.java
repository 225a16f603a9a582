package com.solrito.earaction.activities.sound;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.Formulary;
import com.solrito.earaction.R;
import com.solrito.earaction.activities.EaractionBaseActivity;
import com.solrito.earaction.activities.SimpleActivity;

import java.util.Formatter;

/**
 * Implements the sound risk activity which lets the user learn about
 * longterm sound risks by means of presenting different noises in loudness
 * tied to the daily dose.
 * 
 */
public class SoundRisk extends EaractionBaseActivity implements View.OnClickListener {

	/**
	 * Minimal volume which cannot dropped below when reducing the sound.
	 */
	private static final int MINIMUM_DB = 22;
	/**
	 * standard volume to start the exercise on
	 */
	public static final int DEFAULT_DB = 55;
	/**
	 * Step size in dB by which the volume is increased or decreased.
	 */
	public static final int DEFAULT_DB_INCREASE = 3;
	/**
	 * The maximum allowed volume
	 */
	public static final int MAXIMUM_DB = 121;
	/**
	 * Image resource shown for each visualization step
	 */
	private static final int[] visualizationResources = {R.drawable.muecke, R.drawable.fliege, R.drawable.fliege,
			R.drawable.fluestern, R.drawable.ventilator, R.drawable.ventilator, R.drawable.ventilator,
			R.drawable.ventilator, R.drawable.kuehlschrank, R.drawable.kuehlschrank, R.drawable.kuehlschrank,
			R.drawable.frosch, R.drawable.gespraechspartner, R.drawable.gespraechspartner, R.drawable.gespraechspartner,
			R.drawable.gespraechspartner, R.drawable.mensa, R.drawable.rasenmaeher, R.drawable.rasenmaeher,
			R.drawable.rasenmaeher, R.drawable.rasenmaehergelb, R.drawable.lkwgelb, R.drawable.lkwrot,
			R.drawable.lkwrot, R.drawable.autobahn, R.drawable.mp3, R.drawable.kreissaege, R.drawable.disco,
			R.drawable.hupe, R.drawable.motorsaege, R.drawable.schlagbohrer, R.drawable.trillerpfeife,
			R.drawable.schuss, R.drawable.formel1};

	/**
	 * Index into the visualization view groups (one, two, four or eight icons) used for each visualization step.
	 */
	private static final int[] visualizationImageViewGroupIndex = {0, 0, 1, 0, 0, 1, 2, 3, 0, 1, 2, 0, 0, 1, 2, 3, 0, 0,
			1, 2, 3, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * Maximum number of sensation units which will be shown to the user
	 */
	public static final int MAXIMUM_SENSATION = 251;

	/**
	 * Value at which the reference time length is based. 
	 * The reference duration time length will be the maximum time to be shown when at
	 * this volume. For doubling or quartering the volume this will be halved/doubled
	 * for the currently presented maximum duration.
	 */
	public static final int REFERENCE_DURATION_DB = 85;
	
	/**
	 * Reference time length which will be presented as the maximum hours of listening at a certain reference volume.
	 * See {@link #REFERENCE_DURATION_DB}
	 */
	public static final long REFERENCE_DURATION_LENGTH_S = 60*60*8; 
	
	/**
	 * Upper limit in seconds for the presented maximum duration.
	 */
	public static final int DURATION_MAX_LENGTH_S = 60*60*24;
	
	/**
	 * Current selected volume
	 */
	private int currentDB;
	/**
	 * amount of ms to sound to play with each click on "example sound"
	 */
	public static final long SOUNDSAMPE_DURATION_MS = 2000;

	
	//View Handles
	private ProgressBar progressBarDB;
	private ProgressBar progressBarSensation;
	private ImageButton buttonDecrease;
	private ImageButton buttonIncrease;
	/**
	 * Text field to write the size in DB
	 */
	private TextView textDB;
	/**
	 * Text field for sensation text
	 */
	private TextView textSensation;
	/**
	 * Text field for intensity in µW/m^2
	 */
	private TextView textIntensity;
	/**
	 * Text field for pressure in HPa
	 */
	private TextView textPressure;
	/**
	 * TextView at the bottom for the loudness visualization
	 */
	private TextView textVisualizeVolume;
	/**
	 * Holds explanation texts for the different loudness levels
	 */
	private String[] visualizationText;
	/**
	 * handle for thread playing back a periodic sound
	 */
	private Thread soundPlaybackThread;
	/**
	 * handle for playing the example sound
	 */
	private AbsoluteDbPlayer.SoundHandle soundHandle;
	
	
	/**
	 * contains the groups of icons to represent the loudness
	 */
	private ViewGroup[] visualizationViewGroups;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every view lookup below depends on this layout being set first.
		this.setContentView(R.layout.sound_risk);
		
		Button backbtn = (Button) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(this);
		// The back button's label is drawn from this icon font, so its text is a glyph rather than
		// a word.
		Typeface icon_font = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");
		backbtn.setTypeface(icon_font);

		// The order matters: visualizationImageViewGroupIndex values 0 to 3 select the one, two,
		// four and eight icon tables in this sequence.
		visualizationViewGroups = new ViewGroup[]{
				(TableLayout)this.findViewById(R.id.table_layout_visualize_one),
				(TableLayout)this.findViewById(R.id.table_layout_visualize_two),		
				(TableLayout)this.findViewById(R.id.table_layout_visualize_four),
				(TableLayout)this.findViewById(R.id.table_layout_visualize_eight)};
	
		this.progressBarDB = (ProgressBar)this.findViewById(R.id.bar_db);
		this.progressBarSensation = (ProgressBar)this.findViewById(R.id.bar_sensation);
		this.buttonDecrease = (ImageButton)this.findViewById(R.id.button_decrease);
		this.buttonIncrease = (ImageButton)this.findViewById(R.id.button_increase);
		this.textDB = (TextView)this.findViewById(R.id.txt_db);
		this.textSensation = (TextView)this.findViewById(R.id.txt_sensation);
		this.textIntensity  = (TextView)this.findViewById(R.id.intensity_text);
		this.textPressure = (TextView)this.findViewById(R.id.pressure_text);
		this.textVisualizeVolume = (TextView)this.findViewById(R.id.visualize_volume_text);
		// One handle serves every example sound; it is paused on pause and stopped and released in
		// onDestroy.
		this.soundHandle = AbsoluteDbPlayer.getSoundHandle(R.raw.hz1000);
		this.visualizationText = this.getResources().getStringArray(R.array.volumeVisualizationExplanation);
		
		// Progress is set directly in dB, so the bar's maximum must be the dB ceiling.
		this.progressBarDB.setMax(MAXIMUM_DB);
		this.progressBarSensation.setMax(MAXIMUM_SENSATION);
		//Default values to start exercise with
		this.setDB(DEFAULT_DB);
	}
	/**
	 * Stops any running example sound when the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		resetSoundHandle();
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		this.resetSoundHandle();
		
		// The handle is nulled after stopping so that a playback thread still finishing skips its
		// pause call.
		soundHandle.stop();
		this.soundHandle = null;
		
		super.onDestroy();
	}
	/**
	 * Sets the the of the sound risk to db
	 * @param db the new sound risk.
	 */
	private void setDB(int db)
	{
		
		//Normalize values to valid range.
		if(db < MINIMUM_DB) db = MINIMUM_DB; else
			if(db > MAXIMUM_DB) db = MAXIMUM_DB;
		
		// Must be stored before the updates below, because they all read currentDB.
		this.currentDB = db;
		
		this.updateOutputValues();
		this.updateMaximumDuration();
		this.updateVolumeVisualization();
		this.updateButtons();
				
	}
	/**
	 * Enables/disables buttons when the minimum or maximum allowed DB level is reached.
	 */
	private void updateButtons()
	{
		// Levels step from 22 by 3, so 22 + 33 * 3 = 121 lands exactly on the maximum and the
		// increase button disables there.
		if(currentDB <= MINIMUM_DB) this.buttonDecrease.setEnabled(false);else this.buttonDecrease.setEnabled(true);
		if(currentDB >= MAXIMUM_DB) this.buttonIncrease.setEnabled(false);else this.buttonIncrease.setEnabled(true);
	}
	
	/**
	 * Updates the the image presented surrounded by which kind of noise are we right now.
	 */
	private void updateVolumeVisualization()
	{
		//Safeguard if some resource is not initiated properly
		assert this.visualizationText.length == visualizationImageViewGroupIndex.length 
				&& this.visualizationText.length == visualizationResources.length;
		
		// For example, 55 dB gives (55 - 22) / 3 = 11, and 121 dB gives 33, the last of the 34
		// entries.
		int updateTextIndex;
				
		//one visualization step per volume step above the minimum, clamped to the text array
		updateTextIndex =
				Math.max( Math.min( 	(this.currentDB-MINIMUM_DB) / DEFAULT_DB_INCREASE,
						visualizationText.length), 0);
				
		
		this.textVisualizeVolume.setText(this.visualizationText[updateTextIndex]);
		
		//killing greedy view elements to free up memory
		for (View v: this.visualizationViewGroups) {
			// Every group is cleared, so only the group chosen for this step shows icons.
			this.unbindDrawables(v);
		}
		// The group index decides how many copies of the same icon appear, which is one, two, four
		// or eight.
		this.bindDrawables(this.visualizationViewGroups[visualizationImageViewGroupIndex[updateTextIndex]], visualizationResources[updateTextIndex],updateTextIndex);
				
		
	}
	/**
	 * Loads a resource into vie View by type checking clients and recursively descending.
	 * @param view changes the drawable resolvable from the resource id of this view
	 * @param resourceId
	 */
	private void bindDrawables(View view, int resourceId, int updateTextIndex) {
	    // Errors are swallowed so that a single failing view does not interrupt the visualization
	    // update.
	    try {
	    	//set image and content description of the ImageView
	    	if(view != null && view instanceof ImageView) {
	    		ImageView imageView = (ImageView) view;
	    		imageView.setImageResource(resourceId);
	    		imageView.setContentDescription(String.format(this.getResources().getString(R.string.button_soundsource_description),this.visualizationText[updateTextIndex]));
	    	} else if (view instanceof  ViewGroup) {
	    		ViewGroup allViews = (ViewGroup) view;
	    		for (int i = 0; i < allViews.getChildCount(); i ++) {
	    			// Descends into all children, so every ImageView in the group gets the same
	    			// image and description.
	    			this.bindDrawables(allViews.getChildAt(i), resourceId, updateTextIndex);
	    		}
	    	}    
	} catch (Throwable e) {
	}
	}
	
	/**
	 * Totally unbinds the resource from a possible ImageView referenced by view.
	 * @param view the view who's drawable binding should be deletged.
	 */
	private void unbindDrawables(View view) {
		try {
			
			if (view != null && view instanceof ImageView) /* If ImageView */ {
				ImageView iv = (ImageView) view;
				Drawable d = iv.getDrawable();

				if (d != null) {
					iv.setImageDrawable(null);
					// Clearing the callback stops the drawable from keeping a reference to its
					// former view.
					d.setCallback(null);
				}
			} 

			if (view instanceof ViewGroup) {
				// AdapterView subtrees are skipped; only plain ViewGroups are descended into.
				if (false == view instanceof AdapterView<?>) {
					ViewGroup allViews = (ViewGroup) view;
					for (int i = 0; i < allViews.getChildCount(); i++) 
						unbindDrawables(allViews.getChildAt(i));
				}
			}
		} catch (Throwable t) {
		}
	}
	
	/**
	 * calculates the sensation, pressure and intensity related to this.curentDB and calculate their sound text 
	 * representation.
	 */
	private void updateOutputValues()
	{
		
		// Sone is rounded to an int because the sensation progress bar accepts only whole values.
		int sensationInSone = Math.round(Formulary.calculateSensationInSoneFromDB(currentDB));
		double intensityInMikroWattPerSquareMeter = Formulary.calculateIntensityFromDBInMikroWattPerSquareMeter(currentDB);
		double pressureInHPa  = Formulary.calculatePressureFromDBInHPa(currentDB);
		
		this.progressBarDB.setProgress(currentDB);
		this.textDB.setText(new Formatter().format(this.getString(R.string.txt_bar_db), currentDB).toString());
		
		this.progressBarSensation.setProgress(sensationInSone);
		this.textSensation.setText(new Formatter().format(this.getString(R.string.txt_bar_sensation), sensationInSone, sensationInSone).toString());
		
		// Intensities below 1 µW/m² use a format that keeps the fraction; larger ones are rounded
		// to whole numbers.
		if(intensityInMikroWattPerSquareMeter < 1.0)
			this.textIntensity.setText(new Formatter().format(this.getString(R.string.txt_intensity_low), intensityInMikroWattPerSquareMeter).toString());
		else
			this.textIntensity.setText(new Formatter().format(this.getString(R.string.txt_intensity), Math.round(intensityInMikroWattPerSquareMeter)).toString());
		
		// Pressures above 10 hPa are rounded; smaller ones use a format that keeps the fraction.
		if(pressureInHPa > 10.0)
			this.textPressure.setText(new Formatter().format(this.getString(R.string.txt_pressure), Math.round(pressureInHPa)).toString());
		else
			this.textPressure.setText(new Formatter().format(this.getString(R.string.txt_pressure_low), pressureInHPa).toString());
		
	}
	/**
	 * Halves the reference duration for each full 3 dB step above 85 dB and doubles it below.
	 */
	private void updateMaximumDuration()
	{
		// For example, 91 dB gives exp 2 and 28800 >> 2 = 7200 s. Integer division truncates
		// toward zero, so 83 dB gives exp 0.
		long maximumDuration;
		
		//duration halves for every volume step above the reference volume
		int exp = ((this.currentDB - REFERENCE_DURATION_DB) / DEFAULT_DB_INCREASE) ;
		if( exp < 0)
			maximumDuration = REFERENCE_DURATION_LENGTH_S << (-exp);
		else
			maximumDuration = REFERENCE_DURATION_LENGTH_S >>   exp ;
	}	
	
	
	
	public void increaseDB(View view)
	{
		this.setDB(this.currentDB + DEFAULT_DB_INCREASE);
	}
	
	public void decreaseDB(View view)
	{
		this.setDB(this.currentDB - DEFAULT_DB_INCREASE);
	}
	
	/**
	 * By clicking this explanation point this view will show an explanation about decibles and how they are measured.
	 * @param view The view that was clicked (ImageButton with explanatory question or so)
	 */
	public void explainDB(View view)
	{
		startActivity(SimpleActivity.getIntentForLayout(R.layout.db_explanation, this));
	}
	
	
	/**
	 * By clicking this explanation point this view will show an explanation about the risk.
	 * @param view The view that was clicked (ImageButton with explanatory question or so)
	 */
	public void explainRisk(View view)
	{
		startActivity(SimpleActivity.getIntentForLayout(R.layout.risk_explanation, this));
	}
	/**
	 * By clicking this explanation point this view will show an explanation about the task.
	 * @param view The view that was clicked (ImageButton with explanatory question or so)
	 */
	public void explainTask(View view)
	{
		startActivity(SimpleActivity.getIntentForLayout(R.layout.task_explanation, this));
	}
	
	
	public synchronized void playExampleSound(View view)
	{		
		
		// A second tap while a sample plays acts as a stop toggle rather than restarting the
		// sample.
		if(soundPlaybackThread != null)
		{
			resetSoundHandle();
		}
		else
		{
			resetSoundHandle();
			
			// No example sound is played above 100 dB.
			if(currentDB > 100) return; //no example sound above 100 dB
			
			soundPlaybackThread = new Thread()
			{
				@Override
				public void run()
				{
					// The thread reads currentDB when it starts, so a later level change does not
					// alter the sample.
					soundHandle.play(currentDB,currentDB);
					try
					{
						// An interrupt from resetSoundHandle ends this sleep early, so the pause
						// below runs at once.
						Thread.sleep(SOUNDSAMPE_DURATION_MS);
					} catch (InterruptedException e)
					{
						
					}
					
					// soundHandle is null after onDestroy, which this check allows for. A sample that
					// was stopped and followed by a new one leaves the new one alone.
					synchronized(SoundRisk.this)
					{
						AbsoluteDbPlayer.SoundHandle handle = soundHandle;
						if(soundPlaybackThread == this)
						{
							if(handle != null) handle.pause();
							soundPlaybackThread = null;
						}
					}
				}
			};
			soundPlaybackThread.start();
		}
	}
	
	private synchronized void resetSoundHandle()
	{
		if(soundPlaybackThread != null)
		{
			try
			{
				// Clearing the field here lets the next tap start a new sample instead of toggling
				// off.
				soundPlaybackThread.interrupt();
				soundPlaybackThread = null;
			} catch(Exception e)
			{
				
			}
		}

		if(soundHandle != null ) soundHandle.pause();
	}

	@Override
	public void onClick(View view) {
		// Only the back button is registered with this listener.
		if (view.getId() == R.id.backbtn) {
			onNavigateUp();
		}
	}
}
