/*
 * Shows a swipeable pager of bundled photo assets, each page a PhotoViewerFragment built from
 * three parallel string arrays (files, titles, captions) indexed by page position. A
 * caption-visibility flag is kept across recreation and pushed into the visible page and into
 * cached pages through weak references held by the adapter. Share sends a content uri for the
 * current asset through a chooser. Set-as-wallpaper first checks storage write permission, then
 * either streams the asset straight into WallpaperManager, or copies it to public pictures
 * storage, finds or inserts its MediaStore row and offers an attach-data chooser. A broadcast
 * receiver registered for the activity's lifetime reports success when a wallpaper change arrives
 * while a direct set is pending.
 */
package com.mivorio.dev748910.app842400;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev748910.app842400.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery169273 extends MivorioActivity implements ViewPager.OnPageChangeListener
{

	/**
	 * Static helper shared by every instance of this activity; here it only answers whether the
	 * parent is reachable.
	 */
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

	@Override
	protected boolean isParentReachable()
	{
		return activityHelper.isParentReachable( this, "material" );
	}

	@Override
	protected int getDetailOverridesResId()
	{
		// Maps the two unpinned detail styles from the superclass to their pinned counterparts;
		// any other style id passes through unchanged.
		int id = super.getDetailOverridesResId();
		if( id == R.style.DetailOverrides_UnpinnedWithBackgroundImage )
		{
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if( id == R.style.DetailOverrides_UnpinnedNoImage )
		{
			return R.style.DetailOverrides_PinnedNoImage;
		}
		else
		{
			return id;
		}
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray( R.array.activity_000_classes );
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before a direct WallpaperManager write and cleared either by the change broadcast
	 * or by a failed write; the receiver only shows its toast while this is true.
	 */
	private boolean wallpaperPending = false;

	PhotoViewPager pager;
	/**
	 * Set to 2 in setAsWallpaper and read later by the rationale dialog's listener when it
	 * requests the permission.
	 */
	private int storagePermissionRequestCode;

	/**
	 * Restored from the "CaptionState" key in onCreate and onRestoreInstanceState, toggled by the
	 * captions menu item, and handed to every fragment getItem creates.
	 */
	private boolean captionsVisible;
	/**
	 * The same helper instance is passed to every fragment built in getItem.
	 */
	private CaptionHelper captionHelper = null;

	protected String getActivityTitleForAnalytics()
	{
		return getString( R.string.Gallery169273_activity_title );
	}

	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	protected void setContentView()
	{
		setContentView( R.layout.photo_main );
	}

	/**
	 * Returns a chooser wrapping an ACTION_SEND image/jpeg intent whose stream is the asset path
	 * appended to the file asset provider's content uri, e.g. position 0 with entry "a.jpg" gives
	 * ".../FileAssetProvider/Gallery169273/gallery_842400_748910_169273/a.jpg". Returns null when
	 * sharing is off or the position has no asset path.
	 */
	private Intent createShareIntent( int position )
	{
		Intent sendIntent = null;
		if( shareEnabled )
		{
			sendIntent = new Intent( Intent.ACTION_SEND );
			sendIntent.setType( "image/jpeg" );
			String path = getPhotoAssetPath( position );
			if( path != "" )
			{
				sendIntent.putExtra( Intent.EXTRA_STREAM, Uri.parse( "content://com.mivorio.dev748910.app842400.provider.FileAssetProvider/" + path ) );
			}
			else
			{
				sendIntent = null;
			}
		}
		if( sendIntent != null )
		{
			return Intent.createChooser( sendIntent, getString( R.string.share_using ) );
		}
		return null;
	}

	/**
	 * Prefixes the gallery's asset folder to the entry in the files array; a position outside the
	 * array, such as -1 or the array length, yields the empty path that callers test for.
	 */
	private String getPhotoAssetPath( int position )
	{
		Resources resources = getResources();
		String[] assets = resources.getStringArray( R.array.Gallery169273_photo_files );
		String path = "";
		if( ( position >= 0 ) && ( position < assets.length ) )
		{
			String asset = assets[ position ];
			if( asset != "" )
			{
				path = "Gallery169273/gallery_842400_748910_169273/" + asset;
			}
		}
		return path;
	}

	/**
	 * False when DeviceCapabilities reports wallpaper as unsupported; then the menu item and
	 * context entry are removed and applyWallpaper does nothing.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	/**
	 * Besides the initial caption state on a fresh start, this decides whether the captions menu
	 * item exists at all: while it is false the item is removed.
	 */
	private boolean captionsDefault = false;
	int currentPosition = -1;

	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setToolbarTitle( R.string.Gallery169273_activity_title );

		// On recreation the saved flag wins, defaulting to true if the key is absent; on a fresh
		// start captions follow captionsDefault.
		if( savedInstanceState != null )
		{
			captionsVisible = savedInstanceState.getBoolean( "CaptionState", true );
		}
		else
		{
			captionsVisible = captionsDefault;
		}
		captionHelper = CaptionHelper.getInstance( this );

		IntentFilter wallpaperFilter = new IntentFilter( Intent.ACTION_WALLPAPER_CHANGED );
		registerReceiver( wallpaperReceiver, wallpaperFilter );

		// getItem reads captionsVisible and captionHelper, so both are set above before the
		// adapter is attached.
		pagerAdapter = new PhotoPagerAdapter( getSupportFragmentManager() );
		pager = (PhotoViewPager)findViewById( R.id.pager );

		// Converts 16dp to pixels for the current density, e.g. 32px at density 2.0, as the gap
		// between pages.
		pager.setPageMargin( (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics() ) );

		pager.setAdapter( pagerAdapter );
		pager.setOnPageChangeListener( this );
		// Only when hasStartIndex is set is the "index_position" extra read; a missing extra or -1
		// leaves the pager on its first page, and any other value is jumped to without animation.
		if( hasStartIndex )
		{
			Bundle extras = getIntent().getExtras();
			int startIndex = -1;
			if( extras != null )
			{
				startIndex = extras.getInt( "index_position", -1 );
			}
			if( startIndex != -1 )
			{
				pager.setCurrentItem( startIndex, false );
			}
		}

		AdBanner.loadAd( this, (LinearLayout)findViewById( R.id.contentAdLayout ), AdPlacement.CONTENT );
	}

	public void onDestroy()
	{
		super.onDestroy();

		// Matches the registerReceiver call in onCreate.
		unregisterReceiver( wallpaperReceiver );
	}

	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Loads the content banner again when the base class signals a delayed ad load.
		AdBanner.loadAd( this, (LinearLayout)findViewById( R.id.contentAdLayout ), AdPlacement.CONTENT );
	}

	/**
	 * Bounds-checks the position against the adapter count, then uses instantiateItem to get the
	 * fragment already held for that page (or have one created) and sets its caption visibility.
	 */
	private void updateFragment( int position, boolean captionsVisible, boolean animate )
	{
		if( ( position >= 0 ) && ( position < pagerAdapter.getCount() ) )
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem( pager, position );
			if( fragment != null )
			{
				fragment.setCaptionVisible( captionsVisible, animate );
			}
		}
	}

	@Override
	public final void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
	{
		// While dragging, the page at position and the next one can both be on screen, so both get
		// the current flag; position + 1 past the last page is dropped by the bounds check.
		updateFragment( position, captionsVisible, false );
		updateFragment( position + 1, captionsVisible, false );
	}

	@Override
	public final void onPageSelected( int position )
	{
		pager.currentView = null;
		updateFragment( position, captionsVisible, false );
	}

	@Override
	public final void onPageScrollStateChanged( int state )
	{

	}

	public boolean onCreateOptionsMenu( Menu menu )
	{
		// The inflated menu is trimmed of items for disabled features, and share is added in code
		// instead of being inflated.
		getMenuInflater().inflate( R.menu.photo_viewer_options_menu, menu );
		if( menu != null )
		{
			if( !captionsDefault )
			{
				menu.removeItem( R.id.captions );
			}
			if( !wallpaperEnabled )
			{
				menu.removeItem( R.id.set_as_wallpaper );
			}
		}
		if( shareEnabled )
		{
			MenuItem shareItem = menu.add( Menu.NONE, R.id.share, 0, R.string.options_menu_share );
			if( shareItem != null )
			{
				// Share always stays in the toolbar rather than the overflow.
				shareItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
				if( shareItem != null )
				{
					shareItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
					shareItem.setIcon( R.drawable.ic_share_black_24dp );
				}
			}
		}
		return super.onCreateOptionsMenu( menu );
	}

	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch( item.getItemId() )
		{
			case R.id.captions:
				// Toggles the flag, animates the change on the current page, then applies it
				// without animation to every other fragment still reachable through the adapter's
				// weak references; pages built later get the flag from getItem.
				captionsVisible = !captionsVisible;
				int currentPosition = pager.getCurrentItem();
				updateFragment( currentPosition, captionsVisible, true );
				for( int i = 0; i < pagerAdapter.getCount(); i++ )
				{
					Fragment cachedFragment = null;
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get( i );
					if( fragmentRef != null )
					{
						cachedFragment = fragmentRef.get();
					}
					PhotoViewerFragment fragment = (PhotoViewerFragment)cachedFragment;
					if( ( i != currentPosition ) && ( fragment != null ) )
					{
						fragment.setCaptionVisible( captionsVisible, false );
					}
				}
				return true;
			case R.id.set_as_wallpaper:
				setAsWallpaper();
				return true;
			case R.id.share:
				// Starts the share chooser for the page currently shown.
				startActivity( createShareIntent( pager.getCurrentItem() ) );
				return true;
			default:
				return super.onOptionsItemSelected( item );
		}
	}

	/**
	 * With write permission already granted, applies the current page at once. Otherwise a
	 * rationale dialog is shown when the platform asks for one, whose OK button requests the
	 * permission, or the permission is requested directly; the answer arrives in
	 * onRequestPermissionsResult under request code 2.
	 */
	private void setAsWallpaper()
	{
		storagePermissionRequestCode = 2;
		int result = ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE );
		if( result != PackageManager.PERMISSION_GRANTED )
		{
			if( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
			{
				String message = getString( R.string.file_save_permission_request );
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					public final void onClick( DialogInterface dialog, int which )
					{
						// Cancel uses the same listener and so does nothing.
						if( which == DialogInterface.BUTTON_POSITIVE )
						{
							ActivityCompat.requestPermissions( Gallery169273.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, storagePermissionRequestCode );
						}
					}
				};
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder( this );
				builder.setMessage( message ).setPositiveButton( android.R.string.ok, listener ).setNegativeButton( android.R.string.cancel, listener ).create().show();
			}
			else
			{
				ActivityCompat.requestPermissions( this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2 );
			}
		}
		else
		{
			applyWallpaper( pager.getCurrentItem() );
		}
	}

	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		// Code 2 is this activity's storage request; any other code goes to the superclass.
		if( requestCode != 2 )
		{
			super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		}
		else
		{
			// Only the first result is checked. A denial does nothing.
			if( ( grantResults.length > 0 ) && ( grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) )
			{
				applyWallpaper( pager.getCurrentItem() );
			}
		}
	}

	protected void onStart()
	{
		super.onStart();
	}

	protected void onPause()
	{
		super.onPause();
	}

	protected void onResume()
	{
		super.onResume();
	}

	protected void onStop()
	{
		super.onStop();
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Created in onCreate before it is set on the pager; updateFragment and the captions loop read
	 * it.
	 */
	PhotoPagerAdapter pagerAdapter;

	/**
	 * Builds one PhotoViewerFragment per entry in the files array and records each instantiated
	 * fragment in fragmentRefs by position, so the activity can reach live pages without holding
	 * them strongly.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{

		/**
		 * Keyed by page position; an entry's reference is cleared when its page is destroyed or
		 * replaced, so get() then returns null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter( FragmentManager fm )
		{
			super( fm );
		}

		public final int getCount()
		{
			// The page count is the length of the files array; getItem indexes the titles and
			// captions arrays with the same position.
			return getResources().getStringArray( R.array.Gallery169273_photo_files ).length;
		}

		public final Fragment getItem( int position )
		{
			Fragment fragment = null;
			Resources resources = getResources();
			if( resources != null )
			{
				String[] assets = resources.getStringArray( R.array.Gallery169273_photo_files );
				String[] titles = resources.getStringArray( R.array.Gallery169273_photo_titles );
				String[] captions = resources.getStringArray( R.array.Gallery169273_photo_captions );
				if( ( assets != null ) && ( titles != null ) && ( captions != null ) )
				{
					// Each fragment receives the full asset path, its title and caption, the
					// caption flag as it is at creation time, and the shared caption helper.
					fragment = PhotoViewerFragment.newInstance( "Gallery169273/gallery_842400_748910_169273/" + assets[ position ], titles[ position ], captions[ position ], captionsVisible, captionHelper );
				}
			}
			return fragment;
		}

		public final void destroyItem( ViewGroup container, int position, Object object )
		{
			super.destroyItem( container, position, object );
			// After the superclass removes the page, the reference for that position is cleared so
			// the captions loop skips it.
			WeakReference<Fragment> fragRefOld = fragmentRefs.get( position );
			if( fragRefOld != null )
			{
				fragRefOld.clear();
			}
		}

		public final Object instantiateItem( ViewGroup container, int position )
		{
			// The superclass returns the held or a new fragment; any older reference for this
			// position is cleared and replaced by one to the returned fragment.
			Object obj = super.instantiateItem( container, position );
			if( obj != null )
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
				WeakReference<Fragment> fragRefOld = fragmentRefs.get( position );
				if( fragRefOld != null )
				{
					fragRefOld.clear();
				}
				fragmentRefs.put( position, new WeakReference<Fragment>( fragment ) );
			}
			return obj;
		}
	}

	/**
	 * Chooses one of two paths. Below Gingerbread without attach-data support, the asset stream
	 * goes straight to WallpaperManager. Otherwise the asset is copied to public storage, its
	 * MediaStore content uri is looked up or inserted, and an ACTION_ATTACH_DATA chooser lets the
	 * user pick an app to set it.
	 */
	private void applyWallpaper( int position )
	{
		if( wallpaperEnabled )
		{
			// Older platforms set the wallpaper directly from the asset
			if( ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ) && ( !WallpaperSupport.supportsAttachData() ) )
			{
				String path = getPhotoAssetPath( position );
				if( path != "" )
				{
					try
					{
						// Set before the write so the wallpaper-changed broadcast that setStream
						// causes finds it true and shows the success toast; reset on failure
						// instead.
						wallpaperPending = true;
						// try-with-resources closes the asset stream once setStream returns or
						// throws.
						try( InputStream is = getResources().getAssets().open( path ) )
						{
							WallpaperManager wm = WallpaperManager.getInstance( this );
							wm.setStream( is );
						}
						getActivityTitleForAnalytics();
					}
					catch( IOException ioe )
					{
						wallpaperPending = false;
						Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
					}
				}
			}
			else if( wallpaperEnabled )
			{
				String path = getPhotoAssetPath( position );
				if( path != "" )
				{
					Uri dataUri = saveImageToGallery( position, wallpaperEnabled );
					File imageFile = new File( dataUri.getPath() );
					String absolutePath = imageFile.getAbsolutePath();
					ContentResolver cr = getContentResolver();
					// Looks for an existing MediaStore row whose DATA column equals the saved
					// file's absolute path.
					Cursor cursor = cr.query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { absolutePath }, null );
					if( ( cursor != null ) && ( cursor.moveToFirst() ) )
					{
						int imageId = cursor.getInt( cursor.getColumnIndex( MediaStore.Images.Media._ID ) );
						// A found row gives the images collection uri with the row id appended,
						// e.g. id 42 gives ".../images/media/42".
						dataUri = Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf( imageId ) );
					}
					else if( imageFile.exists() )
					{
						// Not indexed yet but present on disk: a row holding only the path is
						// inserted and the uri it returns is used.
						ContentValues values = new ContentValues();

						values.put( MediaStore.Images.Media.DATA, absolutePath );

						dataUri = cr.insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
					}
					else
					{
						// With neither a row nor a file there is nothing to offer, so no chooser
						// is started.
						dataUri = null;
					}
					if( cursor != null )
					{
						cursor.close();
					}
					if( dataUri != null )
					{
						Intent intent = new Intent( Intent.ACTION_ATTACH_DATA );

						intent.setDataAndType( dataUri, "image/*" );
						intent.putExtra( "mimeType", "image/*" );
						// The grants let the chosen app open the content uri.
						intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
						Intent setAsIntent = Intent.createChooser( intent, getString( R.string.set_as_chooser_title ) );

						setAsIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
						getActivityTitleForAnalytics();
						try
						{
							startActivity( setAsIntent );
						}
						catch( ActivityNotFoundException anfe )
						{
							// No "set as" handler: use the fallback, or set the wallpaper directly
							if( WallpaperSupport.hasFallback() )
							{
								WallpaperSupport.launchFallback( this );
							}
							else
							{
								try
								{
									if( path != "" )
									{
										try
										{
											// Same direct write as the older-platform path:
											// pending flag first, cleared with a failure toast on
											// IOException.
											wallpaperPending = true;
											try( InputStream is = getResources().getAssets().open( path ) )
											{
												WallpaperManager wm = WallpaperManager.getInstance( this );
												wm.setStream( is );
											}
											getActivityTitleForAnalytics();
										}
										catch( IOException ioe )
										{
											wallpaperPending = false;
											Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
										}
									}
								}
								catch( NullPointerException npe ) {}
							}
						}
					}
				}
			}
		}
	}

	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
	{
		super.onCreateContextMenu( menu, v, menuInfo );
		// Group ids carry the action: 1 for wallpaper, 3 for share; every item id is 0.
		menu.setHeaderTitle( R.string.photo_context_menu_title );
		if( wallpaperEnabled )
		{
			menu.add( 1, 0, 0, R.string.photo_context_menu_wallpaper );
		}
		if( shareEnabled )
		{
			menu.add( 3, 0, 0, R.string.photo_context_menu_share );
		}
	}

	public boolean onContextItemSelected( MenuItem item )
	{
		// Dispatches on the group ids set in onCreateContextMenu; group 2 is never added here and
		// only consumes the event, and a position of -1 falls through to the superclass.
		switch( item.getGroupId() )
		{
			case 1:
				int position = pager.getCurrentItem();
				if( position != -1 )
				{
					if( wallpaperEnabled )
					{
						setAsWallpaper();
					}
					return true;
				}
				break;
			case 2:
				position = pager.getCurrentItem();
				if( position != -1 )
				{
					return true;
				}
				break;
			case 3:
				position = pager.getCurrentItem();
				if( position != -1 )
				{
					if( shareEnabled )
					{
						Intent shareIntent = createShareIntent( position );
						if( shareIntent != null )
						{
							startActivity( shareIntent );
						}
					}
					return true;
				}
				break;
			default:
				return super.onContextItemSelected( item );
		}
		return super.onContextItemSelected( item );
	}

	private Uri saveImageToGallery( int position, boolean asWallpaper )
	{
		String path = getPhotoAssetPath( position );
		if( path != "" )
		{
			Uri uri = Uri.parse( path );
			if( uri != null )
			{
				String lastPathSegment = uri.getLastPathSegment();
				String defaultExtension = lastPathSegment.substring( lastPathSegment.lastIndexOf( "." ) );
				String defaultNameBase = lastPathSegment;
				if( asWallpaper )
				{
					defaultNameBase = "wallpaper";
					if( ( lastPathSegment == null ) || ( "".equals( lastPathSegment ) ) )
					{
						defaultExtension = ".jpg";
					}
					else
					{
						defaultExtension = lastPathSegment.substring( lastPathSegment.lastIndexOf( "." ) );
					}
				}
				else if( ( lastPathSegment == null ) || ( "".equals( lastPathSegment ) ) )
				{
					defaultNameBase = "image";
					defaultExtension = ".jpg";
				}
				final File imagesDir;
				// The public pictures directory call only exists from Froyo on, so older platforms
				// build the path from the storage root.
				if( Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO )
				{
					imagesDir = new File( Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Kaligrafi Indah" );
				}
				else
				{
					imagesDir = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ) + File.separator + "Kaligrafi Indah" );
				}
				if( !imagesDir.exists() )
				{
					// mkdirs also creates any missing parent folders.
					imagesDir.mkdirs();
				}
				String filePath = imagesDir.getAbsolutePath();
				if( filePath != null )
				{
					filePath = uniqueFilePath( filePath, defaultNameBase, defaultExtension );
				}
				Uri fileUri;
				if( filePath != null )
				{
					fileUri = Uri.parse( filePath );
				}
				else
				{
					fileUri = null;
				}
				File targetFile = null;
				if( fileUri != null )
				{
					targetFile = new File( fileUri.getPath() );
				}
				if( targetFile != null )
				{
					try
					{
						AssetFileDescriptor fd = getResources().getAssets().openFd( path );
						copyAssetToFile( fd, targetFile );

						// The scan broadcast with the file uri lets MediaStore index the new
						// image.
						Intent updateGalleryIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri );
						sendBroadcast( updateGalleryIntent );
					}
					catch( IOException ex )
					{
						ex.printStackTrace();
						// A partial copy is removed, so that no broken file is offered, and the
						// user is told.
						targetFile.delete();
						Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
					}
				}
				// Returned even after a failed copy, whose file has already been deleted by then.
				return fileUri;
			}
		}
		return null;
	}

	private static String uniqueFilePath( String dirPath, String nameBase, String extension )
	{
		String fileName = nameBase + extension;
		File file = new File( dirPath, fileName );
		int index = 0;
		while( file.exists() )
		{
			index++;

			fileName = nameBase + index + extension;
			file = new File( dirPath, fileName );
		}
		return "file://" + dirPath + File.separator + fileName;
	}

	/**
	 * Copies the asset in 8 KiB chunks until read returns -1. Errors are logged and rethrown so
	 * saveImageToGallery can delete the partial file and show its toast.
	 */
	private static void copyAssetToFile( AssetFileDescriptor assetFileDescriptor, File destination )
			throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new BufferedInputStream( assetFileDescriptor.createInputStream() );
			out = new BufferedOutputStream( new FileOutputStream( destination ) );

			byte[] buffer = new byte[ 8192 ];
			int bytesRead;
			while( ( bytesRead = in.read( buffer ) ) != -1 )
			{
				out.write( buffer, 0, bytesRead );
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if( in != null ) in.close();
				if( out != null ) out.close();
			}
			catch( IOException e )
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Gates reading the start position extra in onCreate.
	 */
	private boolean hasStartIndex = false;

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		if( outState != null )
		{
			// Written under the same key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean( "CaptionState", captionsVisible );
		}
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		if( savedInstanceState != null )
		{
			// Same key and default as onCreate: true if the key is missing.
			captionsVisible = savedInstanceState.getBoolean( "CaptionState", true );
		}
		super.onRestoreInstanceState( savedInstanceState );
	}

	/**
	 * Receives ACTION_WALLPAPER_CHANGED for the activity's lifetime; only a change arriving while
	 * a direct set is pending shows the success toast, and clearing the flag keeps later changes
	 * silent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		private WallpaperChangeReceiver() {}

		public final void onReceive( Context context, Intent intent )
		{
			if( wallpaperPending )
			{
				Toast.makeText( context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG ).show();
				wallpaperPending = false;
			}
		}
	}
}
