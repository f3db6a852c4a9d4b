/*
 * Handles the result of an image pick (request code 1). The returned URI resolves either to a file
 * path or to a URI that must be read through the URI itself. A file path is handled on the UI
 * thread, while a URI goes to an ImageLoadTask on a new thread under a spinner dialog. Either way,
 * a positive sampleScale sends the decoded bitmap to an editor dialog, and otherwise
 * savePreference stores the image and writes its name into the preference. The static helpers give
 * ImageLoadTask access to the private methods.
 */
package valrarix._engine30;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ImagePreferenceActivity extends PreferenceActivity {
	protected Context context;
	protected Dialog progressDialog = null;

	/**
	 * Raw list of PreferenceManager.OnActivityResultListener objects that are offered each result
	 * in order.
	 */
	protected ArrayList activityListeners = null;
	
	Uri imageUri;

  private int maxDimension = 500;

	private Preference imagePreference = null;
	/**
	 * A value of 0 or less skips the editor dialog and saves the picked image directly.
	 */
	float sampleScale = 0.0f;

	int titleResId = 0;
	float dialogDim = 0.25f;

	static void showImage( ImagePreferenceActivity activity, String imageName, Bitmap image ) {
		activity.showImage( imageName, image );
	}

	static void savePreference( ImagePreferenceActivity activity, String imageName, SaveCallback saveAlternateData ) {
		activity.savePreference( imageName, saveAlternateData );
	}

	private void showImage( String imageName, Bitmap image ) {
		if ( image != null ) {
			// Runs on the UI thread because ImageLoadTask calls this from its own thread. A null
			// bitmap, as left by a failed decode, shows nothing.
			this.runOnUiThread(new ShowImageDialogTask(this, image, imageName));
		}
	}
	
	private void savePreference(String imageName, SaveCallback saveAlternateData) {
		// Images under both the key and key+"_cstalt" are deleted before the callback stores the
		// new one, so the fresh copy survives even when it uses one of those names.
		ImageUtil.deleteImage( context, imagePreference.getKey() );
		ImageUtil.deleteImage( context, imagePreference.getKey() + "_cstalt" );

    if ( saveAlternateData != null ) {
    	saveAlternateData.onSave();
    }
    SharedPreferences.Editor edit = imagePreference.getSharedPreferences().edit();
    edit.putString(imagePreference.getKey(), imageName);
    // commit writes synchronously. The stored string is the name passed in, which callers give as
    // the alternate key.
    edit.commit();
	}

	/**
	 * Asks for an image for the preference; onActivityResult stores the pick under its key.
	 */
	protected void pickImage( Preference preference ) {
		imagePreference = preference;
		Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
		intent.setType( "image/*" );
		startActivityForResult( intent, 1 );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );

		synchronized(this) {
			if ( activityListeners != null ) {
				Iterator iter = activityListeners.iterator();
				while ( iter.hasNext() ) {
					// The first listener that returns true ends the loop, but the pick handling
					// below still runs.
					if ( ( (PreferenceManager.OnActivityResultListener)iter.next() ).onActivityResult(requestCode, resultCode, data ) ) {
						break;
					}
				}
			}
		}

		if ( resultCode == Activity.RESULT_OK ) {
			if ( requestCode == 1 ) {
				try {
					imageUri = data.getData();
					boolean validUri = false;
					String filePath = "";

					// Resolve the selected image either to a file path on the device, or mark
					//  the URI as valid so the image can be loaded through the URI itself.
					
					String dataColumn = "_data";
					String displayNameColumn = "_display_name";
					String[] columns = { dataColumn, displayNameColumn };
					Cursor cursor = context.getContentResolver().query(imageUri, columns, null, null, null);
					try {
						if (cursor != null) {
							int column_index = cursor.getColumnIndex(dataColumn);
							cursor.moveToFirst();
							String authority = imageUri.getHost();
							// Old gallery-provider URIs on API 17 or below, and any content URI
							// above it, are read through the URI. Everything else takes the file
							// path from the _data column.
							if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                  TextUtils.equals(imageUri.getScheme(), "content") &&
                  authority.contains("gallery3d") &&
                  authority.contains("android")) {
								// gallery content provider
								column_index = cursor.getColumnIndexOrThrow(displayNameColumn);
								if (column_index != -1) {
									validUri = true;
								}
							}
              else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                  TextUtils.equals(imageUri.getScheme(), "content") ) {
								// After JB, any 'content' URI is loaded through the URI,
								// so don't look for a file path here
								column_index = cursor.getColumnIndexOrThrow(displayNameColumn);
								if (column_index != -1) {
									validUri = true;
								}
							}
							else {
								filePath = cursor.getString(column_index);
							}
						}
						else if (imageUri != null && imageUri.toString().length() > 0) {
							// A null cursor with a non-empty URI also falls back to loading
							// through the URI.
							validUri = true;
						}
					}
          catch (Exception ignore) {
          }
          finally {
						try {
							cursor.close();
						} catch (Exception ignore) {}
          }

          // A failure before either value is set leaves filePath empty and validUri false, so
          // nothing below is saved or shown.
          Log2.info( "Got image URI [" + imageUri + "], resolved to [" + filePath + "], valid URI [" + validUri + "]" );

          SharedPreferences prefs = imagePreference.getSharedPreferences();
          if ( prefs == null ) {
          	Log2.error( "ERROR: Preferences was null!  Did you fail to override getGlobalPrefs?" );
          	return;
          }
          if ( imagePreference != null && ( !TextUtils.isEmpty( filePath ) || validUri ) ) {
						String savedPath = prefs.getString( imagePreference.getKey(), "" );
						String alternateKey = imagePreference.getKey();
						// The name alternates between picks. With key "bg", a saved "" or "bg"
						// gives "bg_cstalt", and a saved "bg_cstalt" gives "bg".
						if ( !savedPath.contains( "_cstalt" ) ) {
							alternateKey += "_cstalt";
						}
						if ( validUri ) {
							// load the image through its URI
              if ( progressDialog != null ) {
              	// An earlier spinner is dismissed so two are not stacked; ImageLoadTask dismisses
              	// this one when it finishes.
              	progressDialog.dismiss();
              }
              ProgressDialog dialog = new ProgressDialog(context);
              dialog.setCancelable(false);
              dialog.setMessage(AppContext.getResources().getString(StringResources.loading_dialog_message));
              dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
              progressDialog = dialog;
              progressDialog.show();

							// Load on a background thread
			        new Thread( new ImageLoadTask(this,alternateKey) ).start();
						}
						else {
              if ( sampleScale > 0.0F ) {
								Bitmap image = null;
								try {
									image = ImageUtil.decodeFile(filePath);
								}
                catch (Exception ignore) {
                }
                showImage(alternateKey, image);
              }
              else {
								savePreference( alternateKey, new StringSaveCallback(this,filePath,alternateKey) );
							}
						}
          }
        }
				catch (Exception e) {
					Log2.info( "ERROR: Problem getting image result!" );
	        e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// Set before super.onCreate so that code running inside it gets this activity through
		// AppContext.
		AppContext.setContext(this);
		super.onCreate( savedInstanceState );
		context = this;
	}

	@Override
	protected Dialog onCreateDialog( int id, Bundle args ) {
		// This method needs to be overridden like this so toneSetDialogs can be created successfully.
		Dialog dlg = null;
		// Id 401 builds a ToneSetDialog from four bundle extras. Any other id falls back to the
		// framework's one-argument version.
		if ( id == 401 ) {
			String internalName = args.getString("internalFileName");
			int toneResourceId = args.getInt("toneResourceID");
			int toneDisplayNameId = args.getInt("toneDisplayNameID");
			int toneSetMessageId = args.getInt("toneSetMessageID");
			dlg = new ToneSetDialog(context,
					internalName,toneResourceId,toneDisplayNameId, toneSetMessageId);
		} else {
			dlg = super.onCreateDialog(id);
		}
		return dlg;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if ( progressDialog != null ) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
