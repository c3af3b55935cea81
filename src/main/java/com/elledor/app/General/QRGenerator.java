package com.elledor.app.General;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.elledor.app.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import core.exceptions.ExceptionsManager;

/**
 * Dialog that shows content (the electronic stamp URL of an answer) as a QR code.
 */
public class QRGenerator extends DialogFragment
{
	/**
	 * Text encoded in the QR code.
	 */
	public String content = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (savedInstanceState != null && savedInstanceState.getString("content") != null)
			content = savedInstanceState.getString("content");
		View rootView = inflater.inflate(R.layout.qr_generator, container, false);
		InitControls(rootView);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("content", content);
	}

	/**
	 * Initializes all the components included in the dialog.
	 */
	private void InitControls(final View dialog)
	{
		try
		{
			final Button btnClose = (Button)dialog.findViewById(R.id.btnLeft);
			final ImageView imgQRCode = (ImageView)dialog.findViewById(R.id.imgQRCode);

			// CONFIGURES THE ACTION FOR THE CLOSE BUTTON OF THE DIALOG
			btnClose.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					try
					{
						dismiss();
					}
					catch(Exception ex)
					{
						;
					}
				}
			});

			// The code takes 80% of the shorter side of the screen.
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int size = (int)(Math.min(metrics.widthPixels, metrics.heightPixels) * 0.8f);

			imgQRCode.setImageBitmap(EncodeAsBitmap(content, size));
		}
		catch (Exception e)
		{
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "InitControls");
		}
	}

	/**
	 * Encodes text as a black on white QR code of size x size pixels.
	 */
	private Bitmap EncodeAsBitmap(String text, int size) throws Exception
	{
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);

		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
		{
			int offset = y * width;
			for (int x = 0; x < width; x++)
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
