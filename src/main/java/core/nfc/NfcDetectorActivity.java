package core.nfc;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import core.exceptions.ExceptionsManager;

/**
 * Base of the app's screens for NFC. While detecting is on (setNfcDetecting) and the screen is in
 * front, tags are sent to this screen by foreground dispatch. NFC intents, the one that started the
 * screen and the ones that arrive in onNewIntent, go to nfcIntentDetected. Without an NFC adapter
 * the screen works as any other and nothing is dispatched.
 */
public abstract class NfcDetectorActivity extends AppCompatActivity {

	private static final String INTENT_PROCESSED_KEY = "core.nfc.intentProcessed";

	/** Set once the NFC intent that started the screen has been handled; kept on re-creation. */
	protected boolean intentProcessed = false;

	private NfcAdapter nfcAdapter = null;
	private PendingIntent nfcPendingIntent = null;
	private boolean nfcEnabled = false;
	private boolean detecting = false;
	private boolean resumed = false;
	private boolean foregroundDispatch = false;

	public abstract void nfcIntentDetected(Intent intent, String action);

	protected abstract void onNfcStateEnabled();
	protected abstract void onNfcStateDisabled();
	protected abstract void onNfcStateChange(boolean enabled);
	protected abstract void onNfcFeatureNotFound();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			if (savedInstanceState != null) {

				intentProcessed = savedInstanceState.getBoolean(INTENT_PROCESSED_KEY, intentProcessed);
			}

			nfcAdapter = NfcAdapter.getDefaultAdapter(this);

			if (nfcAdapter == null) {

				onNfcFeatureNotFound();
				return;
			}

			// The tag intent comes back to this same screen (onNewIntent) instead of a new one.
			// From API 31 it must be mutable so the system can add the tag extras.
			int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0;
			nfcPendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags);

			nfcEnabled = nfcAdapter.isEnabled();

			if (nfcEnabled)
				onNfcStateEnabled();
			else
				onNfcStateDisabled();
		}
		catch (Exception e) {

			ExceptionsManager.Publish(e, getClass().getSimpleName(), "onCreate");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		resumed = true;

		try {

			if (nfcAdapter == null) {

				return;
			}

			// The user may have switched NFC on or off in the settings meanwhile.
			boolean enabled = nfcAdapter.isEnabled();
			if (enabled != nfcEnabled) {

				nfcEnabled = enabled;
				onNfcStateChange(enabled);
			}

			if (detecting) {

				startForegroundDispatch();
			}

			// A screen started by a tag reads it once; not again on later resumes or re-creation.
			Intent intent = getIntent();
			if (!intentProcessed && isNfcIntent(intent)) {

				intentProcessed = true;
				nfcIntentDetected(intent, intent.getAction());
			}
		}
		catch (Exception e) {

			ExceptionsManager.Publish(e, getClass().getSimpleName(), "onResume");
		}
	}

	@Override
	protected void onPause() {

		resumed = false;

		try {

			stopForegroundDispatch();
		}
		catch (Exception e) {

			ExceptionsManager.Publish(e, getClass().getSimpleName(), "onPause");
		}

		super.onPause();
	}

	/**
	 * A tag read while this screen is in front. The screen's own intent is left as it is.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		try {

			if (nfcAdapter != null && isNfcIntent(intent)) {

				nfcIntentDetected(intent, intent.getAction());
			}
		}
		catch (Exception e) {

			ExceptionsManager.Publish(e, getClass().getSimpleName(), "onNewIntent");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(INTENT_PROCESSED_KEY, intentProcessed);
	}

	/**
	 * Switches tag detection on or off for this screen. It may be called before the screen is in
	 * front; dispatch then starts on resume.
	 */
	public void setNfcDetecting(boolean detecting) {

		this.detecting = detecting;

		try {

			if (nfcAdapter == null || !resumed) {

				return;
			}

			if (detecting)
				startForegroundDispatch();
			else
				stopForegroundDispatch();
		}
		catch (Exception e) {

			ExceptionsManager.Publish(e, getClass().getSimpleName(), "setNfcDetecting");
		}
	}

	private void startForegroundDispatch() {

		if (!foregroundDispatch) {

			// No filters and no tech lists: every tag comes as ACTION_TAG_DISCOVERED, with its
			// NDEF messages as extras.
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
			foregroundDispatch = true;
		}
	}

	private void stopForegroundDispatch() {

		if (foregroundDispatch) {

			foregroundDispatch = false;
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	private static boolean isNfcIntent(Intent intent) {

		if (intent == null) {

			return false;
		}

		String action = intent.getAction();

		return NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(action);
	}
}
