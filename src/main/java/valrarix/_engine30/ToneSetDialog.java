/*
 * Offers a tone from the raw resources: preview plays it, install copies it into the app's
 * private files under internalFileName, makes that file the ringtone and tells the user with the
 * message string, and done closes the dialog.
 */
package valrarix._engine30;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

public class ToneSetDialog extends Dialog implements View.OnClickListener {
	private final String internalFileName;
	private final int toneResId;
	private final int messageResId;

	public ToneSetDialog(Context context, String internalFileName, int toneResId, int displayNameResId, int messageResId) {
		super(context);
		this.internalFileName = internalFileName;
		this.toneResId = toneResId;
		this.messageResId = messageResId;
		setTitle(displayNameResId);
		setContentView(LayoutIds.ringtone_preview_dialog);
		findViewById(ViewIds.ringtone_preview_btn).setOnClickListener(this);
		findViewById(ViewIds.ringtone_install_btn).setOnClickListener(this);
		findViewById(ViewIds.ringtone_done_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.ringtone_preview_btn) {
			MediaPlayer player = MediaPlayer.create(getContext(), toneResId);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		} else if (id == ViewIds.ringtone_install_btn) {
			install();
		} else if (id == ViewIds.ringtone_done_btn) {
			dismiss();
		}
	}

	private void install() {
		Context context = getContext();
		try {
			ImageUtil.copy(context.getResources().openRawResource(toneResId), context.openFileOutput(internalFileName, Context.MODE_PRIVATE));
			Uri uri = Uri.fromFile(context.getFileStreamPath(internalFileName));
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
			Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// An unreadable tone, or no permission to change the ringtone (WRITE_SETTINGS)
			Log2.error("Could not set the ringtone: " + e);
		}
	}
}
