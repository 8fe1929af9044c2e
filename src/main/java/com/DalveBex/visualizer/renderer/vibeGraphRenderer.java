/*
 * Draws a speaker image that pulses with the audio, plus a row of level dots and, optionally, bars
 * taken from an FFT array. The setters store skin bitmaps, pulse scale, frequency step, FFT values
 * and a bar flag, and render reads them on each frame. setSkin has to run before the first render,
 * because the driver and cone bitmaps are used there without null checks. The last three FFT
 * entries are not drawn as bars but as two marker lines and a filled band.
 */
package com.DalveBex.visualizer.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class vibeGraphRenderer {

  protected float[] mPoints;
  protected float[] mFFTPoints;
  private int centerx;
  private int centery;
  private float scale;
  private Paint fqPaint;
  private Paint redPaint;
  private Paint viPaint;
  private Paint mPaint;
  private Paint coPaint;
  private Paint whPaint;
  private Paint aaPaint;
  private Bitmap cone;
  private Bitmap driver;
  private Bitmap driverScaled;
  private Bitmap grill;
  private Bitmap grillScaled;
  private Rect coneRect;
  private Boolean visOn = false;
  private float frequencyStep = 0;

  private float[] FFTArray;

  private float barWidth;

  /**
   * Flips between -1 and 1 on every render, so the cone is enlarged on one frame and shrunk on the
   * next.
   */
  private int phase = -1;
  private float coneScale;
  private int ledPower;

  public vibeGraphRenderer() {
    super();
    coneRect = new Rect();

    mPaint = new Paint();
    mPaint.setAntiAlias(false);
    mPaint.setColor(Color.argb(128, 255, 255, 255));
    viPaint = new Paint();
    viPaint.setAntiAlias(false);
    viPaint.setColor(Color.argb(128, 255, 255, 255));
    redPaint = new Paint();
    redPaint.setAntiAlias(false);
    redPaint.setColor(Color.argb(64, 231, 0, 0));
    coPaint = new Paint();
    coPaint.setAntiAlias(false);
    coPaint.setColor(Color.argb(100, 255, 0, 0));
    fqPaint = new Paint();
    fqPaint.setStrokeWidth(1f);
    fqPaint.setAntiAlias(false);
    fqPaint.setColor(Color.RED);
    whPaint = new Paint();
    whPaint.setStrokeWidth(1f);
    whPaint.setAntiAlias(true);
    whPaint.setTextSize(6f);
    whPaint.setColor(Color.WHITE);
    whPaint.setShadowLayer(2, 1, 1, Color.BLACK);
    aaPaint = new Paint();
    aaPaint.setAntiAlias(true);

  }

  /**
   * Drops the cached scaled copies so that the next render rebuilds them from the new bitmaps at
   * the canvas size. The cone is never cached and is scaled into coneRect on each frame.
   */
  public void setSkin(Bitmap cone_tmp, Bitmap driver_tmp, Bitmap grill_tmp) {
    cone = cone_tmp;
    driver = driver_tmp;
    if (driverScaled != null) {
      driverScaled.recycle();
      driverScaled = null;
    }
    grill = grill_tmp;
    if (grillScaled != null) {
      grillScaled.recycle();
      grillScaled = null;
    }
  }

  public void render(Canvas canvas) {
    centerx = canvas.getWidth() / 2;
    centery = canvas.getHeight() / 2;
    
    if(phase == -1){
      phase = 1;
    } else {
      phase = -1;
    }

    // The cached driver and grill are squares with the shorter canvas side as their edge. They are
    // rebuilt only when the cached copy is taller than the canvas, so a canvas that grows keeps
    // the smaller copy.
    int side = Math.min(canvas.getWidth(), canvas.getHeight());
    if (driverScaled == null) {
      if (canvas.getWidth() > canvas.getHeight()) {
        driverScaled = Bitmap.createScaledBitmap(driver, canvas.getHeight(), canvas.getHeight(), false);
      } else {
        driverScaled = Bitmap.createScaledBitmap(driver, canvas.getWidth(), canvas.getWidth(), false);
      }
    } else {
      if ( driverScaled.getHeight() > canvas.getHeight()) {
        driverScaled = Bitmap.createScaledBitmap(driver, side, side, false);
      }
    }
    if (grill != null) {
      if (grillScaled == null) {
        if (canvas.getWidth() > canvas.getHeight()) {
          grillScaled = Bitmap.createScaledBitmap(grill, canvas.getHeight(), canvas.getHeight(), false);
        } else {
          grillScaled = Bitmap.createScaledBitmap(grill, canvas.getWidth(), canvas.getWidth(), false);
        }
      } else {
        if (grillScaled.getHeight() > canvas.getHeight()) {
          grillScaled = Bitmap.createScaledBitmap(grill, side, side, false);
        }
      }
    }
    // With scale 2, phase 1 gives 1.06 and phase -1 gives 0.94, so the pulse depth grows with
    // scale.
    coneScale =  (1 + (0.03f * scale)*phase);
    // Cone keeps its ratio to the driver. Integer division runs before the scaling: cone 200,
    // driverScaled 400, driver 800 gives 100, then 106 at 1.06.
    int w = (int)(cone.getWidth() * driverScaled.getWidth() / driver.getWidth() * coneScale);
    int h = (int)(cone.getHeight() * driverScaled.getHeight() / driver.getHeight() * coneScale);
    canvas.drawBitmap(driverScaled, centerx - driverScaled.getWidth() / 2, centery - driverScaled.getHeight() / 2, null);
    coneRect.set(centerx - w / 2, centery - h /2, centerx + w / 2, centery + h / 2);
    canvas.drawBitmap(cone, null, coneRect,  aaPaint);
    if (grillScaled != null) {
      canvas.drawBitmap(grillScaled, centerx - grillScaled.getWidth() / 2, centery - grillScaled.getHeight() / 2, null);
    }

    if (FFTArray != null) {
      int i;
      // The last three entries are kept for the lines below. Each remaining band gets a dot and a
      // frequency label spaced 20 px apart, where the label is i times frequencyStep, rounded.
      for ( i = 0; i < FFTArray.length - 3; i++) {
        whPaint.setColor(Color.WHITE);
        canvas.drawText(""+ Math.round(i * frequencyStep), i * 20, canvas.getHeight() - 15, whPaint);
        // Brightness is twice the value, clamped to 30..255: 100 gives 200, 200 gives 255, and 10
        // gives 30. The minimum keeps unlit dots faintly red.
        ledPower = ((int) FFTArray[i] )* 2;
        if (ledPower > 255) {
          ledPower = 255;
        } else if (ledPower < 30) {
          ledPower = 30;
        }
        whPaint.setColor(Color.rgb(ledPower, 0, 0));
        canvas.drawCircle(i * 20 + 4, canvas.getHeight() - 9, 4, whPaint);
      }
      if (visOn) {
        // Integer division splits the width evenly, and 2 px are left as a gap: a width of 1080
        // with 16 bands gives 67, so the bar is 65.
        barWidth = (canvas.getWidth()/ (FFTArray.length - 3)) - 2;
        viPaint.setStrokeWidth(barWidth);
        for ( i = 0; i < FFTArray.length - 3; i++) {
          // Each bar is one thick stroke centred in its slot. It rises from the bottom edge by the
          // FFT value, which is taken as a pixel height.
          canvas.drawLine((barWidth + 2) * (i + 0.5f), canvas.getHeight() - FFTArray[i], (barWidth + 2) * (i + 0.5f), canvas.getHeight(), viPaint);
        }
        // A translucent red band fills the space between the heights of the third-last and
        // second-last entries.
        canvas.drawRect(0, canvas.getHeight() - FFTArray[FFTArray.length - 2], canvas.getWidth(), canvas.getHeight() - FFTArray[FFTArray.length - 3], redPaint);
        // The last entry is drawn as a filled block rising from the bottom edge.
        canvas.drawRect(0, canvas.getHeight() - FFTArray[FFTArray.length - 1], canvas.getWidth(), canvas.getHeight(), viPaint);
        canvas.drawLine(0, canvas.getHeight() - FFTArray[FFTArray.length - 3], canvas.getWidth(), canvas.getHeight() - FFTArray[FFTArray.length - 3], fqPaint);
        canvas.drawLine(0, canvas.getHeight() - FFTArray[FFTArray.length - 2], canvas.getWidth(), canvas.getHeight() - FFTArray[FFTArray.length - 2], fqPaint);
      }
    }
  }


  public void setVisIsOn(Boolean visOn) {
    this.visOn = visOn;
  }

  /**
   * Sets the pulse amplitude of the cone; 0 keeps the cone at its plain ratio to the driver.
   */
  public void setScale(float scale) {
    this.scale = scale;
  }

  /**
   * Stored by reference, so changes the caller makes later appear on the next render.
   */
  public void setFFTArray(float[] fftArrayTmp) {
    FFTArray = fftArrayTmp;
  }

  public void setFreqStep(float freqStep) {
    frequencyStep = freqStep;
  }

}
