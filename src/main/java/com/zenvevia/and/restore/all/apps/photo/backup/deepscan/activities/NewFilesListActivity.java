/*
 * Lists files in a RecyclerView and lets the user reorder them by date or size through a bottom
 * sheet of sort options. On creation, the intent decides where the list comes from: without an
 * "activity" extra it is the serialized "files" extra, otherwise a worker thread takes the
 * FilesPicker list for the "showFilesType" category. Sorts reorder the static files list in place,
 * while originalOldFiles keeps the loaded order that clearing filters restores. Tapping an option
 * only records currentFilter and highlights it; the sort runs when apply is pressed, on a worker
 * thread, with a progress dialog shown before it and dismissed after it.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.adapters.ShowFilesListAdapter;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.FileAscendingDate;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.FileDateSizeAscending;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.FileDescendingDate;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.FileDescendingDateSize;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.FilesPicker;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.MyLinearLayoutManagerDynamic;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sofit.adshelper.core.AdsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class NewFilesListActivity extends AppCompatActivity
{

	/**
	 * Dark overlay that the sheet callback shows when the sheet expands and hides when it
	 * collapses.
	 */
	private View overLay;
	/**
	 * Replaced by a new adapter on every setListAdapter call; updateRecyclerView notifies
	 * whichever adapter is current.
	 */
	public static ShowFilesListAdapter showFilesListAdapter;
	public static RecyclerView showFilesRecyclerView;
	private TextView titleTextView;
	/**
	 * Category from the "showFilesType" extra; it picks the FilesPicker list and is passed to the
	 * adapter and the title.
	 */
	private static String searchType;
	/**
	 * List that the sort methods reorder in place and that the adapter is rebuilt over after a
	 * filter is applied.
	 */
	public static ArrayList<File> files = new ArrayList<>();
	/**
	 * Keeps the order the list was loaded in, so onClickClearFilters can show it again after
	 * sorts.
	 */
	public static ArrayList<File> originalOldFiles = new ArrayList<>();
	public static ArrayList<File> filesTemp = new ArrayList<>();

	private static BottomSheetBehavior sheetHandler;
	/**
	 * True when the list came from the intent extra, false when it came from FilesPicker; handed
	 * to each new adapter.
	 */
	private static boolean isDeleted;

	/**
	 * View ids of the four sort options, used to highlight the chosen one and to reset them all.
	 */
	private ArrayList<Integer> dateFilters = new ArrayList<>();
	private ArrayList<Integer> typeFilters = new ArrayList<>();

	/**
	 * Empty means no sort option is chosen, so applying filters only hides the sheet.
	 */
	private String currentFilter = "";

	/**
	 * Keys matched by the switch in onClickApplyFilters and set by the option click handlers.
	 */
	private static final String FILTER_DATE_ASCENDING = "DATE_ASCENDING";
	private static final String FILTER_DATE_DESCENDING = "DATE_DESCENDING";
	private static final String FILTER_SIZE_ASCENDING = "FILTER_SIZE_ASCENDING";
	private static final String FILTER_SIZE_DESCENDING = "SIZE_DESCENDING";
	private ProgressDialog dialog;


	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		MyCustomUtils.changeStatusBarColor(this,R.color.colorPrimary);
		setContentView( R.layout.activity_bottomsheet_view );
		AdsHelper.showBanner(this, findViewById( R.id.bannerView));

		// Runs after setContentView, because every findViewById in it needs the inflated layout.
		initViewItems();
	}



	private void initViewItems ( )
	{
		initFiltersLists();
		// Not cancelable, so the user can't dismiss it while a sort is still running.
		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setMessage("Applying Filter...");

		showFilesRecyclerView = findViewById( R.id.deletedFilesRecyclerView );
		titleTextView = findViewById( R.id.title_tv );

		LinearLayout bottomSheet = findViewById( R.id.bottom_sheet );

		//init handles bottom sheet behavior
		sheetHandler = BottomSheetBehavior.from( bottomSheet );

		//callback for expand and collapse states
		sheetHandler.setBottomSheetCallback( new BottomSheetBehavior.BottomSheetCallback()
		{
			@Override
			public void onStateChanged ( @NonNull View bottomSheet , int newState )
			{
				// Only the expanded and collapsed states change the overlay; the other states
				// leave it as it is.
				switch ( newState )
				{
					case BottomSheetBehavior.STATE_HIDDEN:
						break;
					case BottomSheetBehavior.STATE_EXPANDED:
						overLay.setVisibility( View.VISIBLE );
						break;
					case BottomSheetBehavior.STATE_COLLAPSED:
						overLay.setVisibility( View.GONE );
						break;

					case BottomSheetBehavior.STATE_DRAGGING:
						break;
					case BottomSheetBehavior.STATE_SETTLING:
						break;
				}
			}

			@Override
			public void onSlide ( @NonNull View bottomSheet , float slideOffset )
			{

			}
		} );


		overLay = findViewById( R.id.dark_overlay );
		// Loads the list last, once the views it fills and titles have been found.
		getIntentFunction();


	}

	// this is the handler of bottom sheet which toggles bottom sheet
	public void toggleBottomSheet ( )
	{
		if ( sheetHandler.getState() == BottomSheetBehavior.STATE_EXPANDED )
		{
			hideSheet();
		}
		else
		{
			showSheet();
		}
	}

	//sets sheet state to expanded
	public void showSheet ( )
	{
		// The guard keeps an already expanded sheet from being set again.
		if ( sheetHandler.getState() != BottomSheetBehavior.STATE_EXPANDED )
		{
			sheetHandler.setState( BottomSheetBehavior.STATE_EXPANDED );
			overLay.setVisibility( View.VISIBLE );
		}
	}

	public void hideSheet ( )
	{
		if ( sheetHandler.getState() == BottomSheetBehavior.STATE_EXPANDED )
		{
			sheetHandler.setState( BottomSheetBehavior.STATE_COLLAPSED );
			overLay.setVisibility( View.GONE );
		}
	}


	/**
	 * Runs on a worker thread. files points at FilesPicker's own list, so later sorts reorder that
	 * list in place, while originalOldFiles gets its own copy of the elements.
	 */
	private void getFilesListForType(final String searchType )
	{

		new Thread( new Runnable()
		{
			@Override
			public void run ( )
			{
				// When a list is already loaded, fresh empty lists are swapped in and the adapter
				// refreshed before the category's list is loaded.
				if(files.size() > 0){
					files = new ArrayList<>();
					originalOldFiles = new ArrayList<>();
					updateRecyclerView();
				}

				// Emptied so the copy below holds only the chosen category's files.
				originalOldFiles.clear();

				// A searchType that matches no case leaves files empty, since a loaded list was
				// just replaced, so the activity finishes with the toast below.
				switch ( searchType )
				{
					case "image":
						files = FilesPicker.foundFilesImages;
						originalOldFiles.addAll(FilesPicker.foundFilesImages);
						try
						{
							showFilesListAdapter.notifyDataSetChanged();
						}
						catch ( Exception e )
						{
							e.printStackTrace();
						}
						break;

					case "video":
						files = FilesPicker.foundFilesVideos;
						originalOldFiles.addAll(FilesPicker.foundFilesVideos);
						try
						{
							showFilesListAdapter.notifyDataSetChanged();
						}
						catch ( Exception e )
						{
							e.printStackTrace();
						}
						break;


					case "audio":
						files =FilesPicker.foundFilesAudios;
						originalOldFiles.addAll(FilesPicker.foundFilesAudios);
						try
						{
							showFilesListAdapter.notifyDataSetChanged();
						}
						catch ( Exception e )
						{
							e.printStackTrace();
						}
						break;


					case "document":
						files =FilesPicker.foundFilesDocuments;
						originalOldFiles.addAll(FilesPicker.foundFilesDocuments);
						try
						{
							showFilesListAdapter.notifyDataSetChanged();
						}
						catch ( Exception e )
						{
							e.printStackTrace();
						}
						break;

				}

				// An empty category closes the screen; the toast is posted to the UI thread
				// because this code runs on the worker.
				if ( files.size() == 0 )
				{
					finish();
					runOnUiThread( new Runnable()
					{
						@Override
						public void run ( )
						{
							Toast.makeText( getApplicationContext(), "No files found for this category", Toast.LENGTH_SHORT ).show();
						}
					} );

				}
				else
				{
					// The adapter is built over the copy, so the first display shows the loaded
					// order and not files, which sorts later reorder.
					setListAdapter(originalOldFiles);
				}
			}
		} ).start();
	}


	/**
	 * Ids in the order date ascending, date descending, size ascending, size descending.
	 */
	private void initFiltersLists ( )
	{
		//date filter layouts/views
		dateFilters.add(R.id.textViewDateAscending);
		dateFilters.add(R.id.textViewDateDescending);
		dateFilters.add(R.id.textViewSizeAscending);
		dateFilters.add(R.id.textViewSizeDecending);

	}

	private void getIntentFunction()
	{
		Intent intent = getIntent();
		// Whether this extra is present decides between the serialized list and the FilesPicker
		// lookup.
		String activity = intent.getStringExtra( "activity" );
		searchType = intent.getStringExtra( "showFilesType" );
		try
		{
			if ( activity == null)
			{
				// Marks the list as coming from the intent.
				isDeleted = true;
				files = ( ArrayList < File > ) getIntent().getSerializableExtra( "files" );
				filesTemp = ( ArrayList < File > ) getIntent().getSerializableExtra( "files" );
				// A copy, since each read of the extra gives the same list that sorting reorders.
				originalOldFiles = new ArrayList<>( files );
				setListAdapter(originalOldFiles);
			}
			else
			{
				isDeleted = false;
				getFilesListForType(searchType);
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		try
		{
			// Kept in its own try, so a failure here can't stop the list loading above.
			titleTextView.setText( "Recover "+MyCustomUtils.capitalizePluralize(searchType) );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

	}

	public void onClickBackIcon ( View v )
	{
		onBackPressed();
	}

	/**
	 * Called from the worker thread in onClickApplyFilters: it sorts files in place, then
	 * refreshes and scrolls to the top on the UI thread.
	 */
	private void applyDateDescendingFilter ( )
	{
		try
		{
			Collections.sort( files , new FileDescendingDate() );
			runOnUiThread( new Runnable()
			{
				@Override
				public void run ( )
				{
					updateRecyclerView();
					showFilesRecyclerView.scrollToPosition( 0 );
				}
			} );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	private void applyDateAscendingFilter ( )
	{
		try
		{
			Collections.sort( files , new FileAscendingDate() );
			runOnUiThread( new Runnable()
			{
				@Override
				public void run ( )
				{
					updateRecyclerView();
					showFilesRecyclerView.scrollToPosition( 0 );
				}
			} );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

	}

	private void applySizeAscendingFilter ( )
	{
		try
		{
			// The resulting order is the one FileDateSizeAscending defines.
			Collections.sort( files , new FileDateSizeAscending() );
			runOnUiThread( new Runnable()
			{
				@Override
				public void run ( )
				{
					updateRecyclerView();
					showFilesRecyclerView.scrollToPosition( 0 );
				}
			} );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

	}

	private void applySizeDescendingFilter ( )
	{
		try
		{
			// The resulting order is the one FileDescendingDateSize defines.
			Collections.sort( files , new FileDescendingDateSize() );
			runOnUiThread( new Runnable()
			{
				@Override
				public void run ( )
				{
					updateRecyclerView();
					showFilesRecyclerView.scrollToPosition( 0 );
				}
			} );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public void onClickApplyFilters ( View v )
	{
		// Only a recorded choice starts a sort.
		if ( !currentFilter.equals("") )
		{

			new Thread( new Runnable()
			{
				@Override
				public void run ( )
				{
					// The dialog is shown from the UI thread because this code runs on the worker
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if(!isFinishing()) dialog.show();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}
					});
					// For example, SIZE_DESCENDING sorts files with FileDescendingDateSize, then
					// builds a new adapter over files in place of the one over originalOldFiles.
					switch ( currentFilter )
					{
						case FILTER_DATE_ASCENDING:
							applyDateAscendingFilter();
							setListAdapter(files);
							break;

						case FILTER_DATE_DESCENDING:
							applyDateDescendingFilter();
							setListAdapter(files);
							break;

						case FILTER_SIZE_ASCENDING:
							applySizeAscendingFilter();
							setListAdapter(files);
							break;

						case FILTER_SIZE_DESCENDING:
							applySizeDescendingFilter();
							setListAdapter(files);
							break;

					}
					// Dismissed on the UI thread after the sort and the adapter posting have been
					// queued.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							{



								try {
									if(dialog.isShowing()) dialog.dismiss();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

							}

						}
					});

				}
			} ).start();

			// Hides the sheet at once, without waiting for the worker to finish sorting.
			hideSheet();
		}
		else
		{
			hideSheet();
		}

	}

	/**
	 * Always posted to the UI thread, so it can be called from the workers; each call makes a new
	 * layout manager and a new adapter over the given list.
	 */
	private void setListAdapter ( final ArrayList < File > files )
	{


		runOnUiThread( new Runnable()
		{
			@Override
			public void run ( )
			{
				showFilesRecyclerView.setLayoutManager( new MyLinearLayoutManagerDynamic( NewFilesListActivity.this , RecyclerView.VERTICAL , false ) );
				showFilesListAdapter = new ShowFilesListAdapter( NewFilesListActivity.this , files , searchType , isDeleted);
				showFilesRecyclerView.setAdapter( showFilesListAdapter );
			}
		} );

	}

	/**
	 * Any exception is logged and not thrown, for example when no adapter has been set yet.
	 */
	private void updateRecyclerView ( )
	{

		try
		{
			showFilesListAdapter.notifyDataSetChanged();
		}
		catch ( Exception e )
		{
			Log.e( "Excp " , e.getLocalizedMessage() );
		}

	}



	public void onClickDoneFilters ( View view )
	{
		hideSheet();
	}

	public void onClickClearFilters ( View view )
	{
		// Resets the highlights of the sort options before the unsorted list is shown again.
		new MyCustomUtils().setToDefault(this,dateFilters,typeFilters);
		currentFilter = "";

		try
		{
			runOnUiThread( new Runnable()
			{
				@Override
				public void run ( )
				{
					// runOnUiThread runs this at once on the UI thread, so the new adapter over
					// originalOldFiles exists before updateRecyclerView notifies it.
					setListAdapter( originalOldFiles );
					updateRecyclerView();
					showFilesRecyclerView.scrollToPosition( 0 );
					hideSheet();
				}
			} );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

	}

	/**
	 * Only records the choice and highlights this option; the sort waits for onClickApplyFilters.
	 */
	public void onClickDateAscending ( View view )
	{
		new MyCustomUtils().changeViewsBackgrounds(this,view.getId(),dateFilters);
		currentFilter = FILTER_DATE_ASCENDING;

	}

	public void onClickDateDescending ( View view )
	{
		currentFilter = FILTER_DATE_DESCENDING;
		new MyCustomUtils().changeViewsBackgrounds(this,view.getId(),dateFilters);

	}

	/**
	 * Records size ascending as the chosen option; the highlight is handled through the same id
	 * list as the date options.
	 */
	public void onClickSizeAscending ( View view )
	{
		currentFilter = FILTER_SIZE_ASCENDING;
		new MyCustomUtils().changeViewsBackgrounds(this,view.getId(),dateFilters);

	}

	public void onClickSizeDescending ( View view )
	{
		currentFilter = FILTER_SIZE_DESCENDING;

		new MyCustomUtils().changeViewsBackgrounds(this,view.getId(),dateFilters);

	}



	public void onClickFiltersIcon ( View v )
	{
		// Opens or closes the options sheet on every tap of the filters icon.
		toggleBottomSheet();
		MyCustomUtils.verifyInstallerId(NewFilesListActivity.this);
	}


}
