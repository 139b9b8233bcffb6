/*
 * Hosts a cocos2d-x GL view inside a fragment activity. onCreate stores the activity in a static
 * context, builds a full-screen frame layout holding an editor layer and the GL surface view, and
 * starts a helper thread. Dialog requests are passed as messages to a Cocos2dxHandler, and GL work
 * is queued on the surface view. onPause and onResume forward the pause state to Cocos2dxHelper
 * and the view, and toggle the flag that lets subclasses run OnBackgroundLoop while paused.
 * onDestroy stops that thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class FragmentCocos2dxActivity extends FragmentActivity implements Cocos2dxHelper.Cocos2dxHelperListener {
    // ===========================================================
    // Constants
    // ===========================================================
    protected abstract void OnBackgroundLoop();
    private static final String TAG = FragmentCocos2dxActivity.class.getSimpleName();
    // ===========================================================
    // Fields
    // ===========================================================

    private Cocos2dxHandler mHandler;
    private static Context sContext = null;
    public static Context getContext() {
        return sContext;
    }
    /**
     * These views and layouts are static, so each new activity instance replaces the ones built by
     * the previous one.
     */
    public static Cocos2dxGLSurfaceView mGLSurfaceView;
    private Cocos2dxEditText edittext;
    protected static FrameLayout framelayout;
    private static ViewGroup.LayoutParams framelayout_params;
    private static FrameLayout editorLayout;
    private static ViewGroup.LayoutParams edittext_layout_params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Set before init, which builds the edit text and the editor layout from sContext.
        sContext = this;
        this.mHandler = new Cocos2dxHandler(this);
        // init creates mGLSurfaceView and calls setContentView; onResume and onPause later rely on
        // that view existing.
        init();
        Cocos2dxHelper.init(this, this);
        // Every 100 ms while the activity is in the background (background_flag), calls
        // OnBackgroundLoop; onDestroy interrupts it, which ends it.
        this._on_backgroundThread=new Thread(new Runnable() {
        	
		
			public void run() {
				   // 循环迭代
				  
					while(true){
						if(background_flag)
							OnBackgroundLoop();
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							return;
						}
				  }
			}
		});
	
        this._on_backgroundThread.start();
    }
    Thread _on_backgroundThread;
   
    /**
     * Volatile because it is written on the UI thread in onPause and onResume and read by the
     * background thread.
     */
    private volatile boolean background_flag=false;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onResume() {
    	// Cleared before the view resumes so the loop stops calling OnBackgroundLoop; the 1 ms
    	// sleep only delays resuming and does not wait for a call already under way.
    	background_flag=false;
    	try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	super.onResume();
        Cocos2dxHelper.onResume();
        this.mGLSurfaceView.onResume();
        this.mGLSurfaceView.setFocusable(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Cocos2dxHelper.onPause();
        this.mGLSurfaceView.onPause();
        // Set only after the helper and the view are paused, so the loop begins calling
        // OnBackgroundLoop after they are paused.
        background_flag=true;
    }

    @Override
    protected void onDestroy() {
        // The sleeping thread sees the interrupt and returns. If OnBackgroundLoop is running at
        // that moment, the next sleep throws at once, unless that call clears the interrupt
        // status.
        this._on_backgroundThread.interrupt();
        super.onDestroy();
    }


    // ===========================================================
    // Methods
    // ===========================================================
    public void showDialog(final String pTitle, final String pMessage) {
        // Packs the title and message into a HANDLER_SHOW_DIALOG message; Cocos2dxHandler does the
        // actual showing.
        Message msg = new Message();
        msg.what = Cocos2dxHandler.HANDLER_SHOW_DIALOG;
        msg.obj = new Cocos2dxHandler.DialogMessage(pTitle, pMessage);
        this.mHandler.sendMessage(msg);
    }
    public void showEditTextDialog(final String pTitle, final String pMessage, final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength) {
        // Same path as showDialog, carrying the edit box settings in an EditBoxMessage.
        Message msg = new Message();
        msg.what = Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG;
        msg.obj = new Cocos2dxHandler.EditBoxMessage(pTitle, pMessage, pInputMode, pInputFlag, pReturnType, pMaxLength);
        this.mHandler.sendMessage(msg);
    }
    /**
     * init calls this once per creation; a subclass can override it to supply its own surface
     * view.
     */
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /**
     * The runnable is queued on the surface view's event queue rather than run on the caller's
     * thread.
     */
    public void runOnGLThread(final Runnable pRunnable) {
        this.mGLSurfaceView.queueEvent(pRunnable);
    }
     
    /**
     * Moves the edit text by padding its full-screen editor layer. The change is posted to the UI
     * thread, and any exception from posting is swallowed.
     */
    public void ReInitEditorPos(final int left,final int top,final int right,final int bottom){
    		try{
	       FragmentCocos2dxActivity.this.runOnUiThread(new Runnable() {
	        	 
	    		    public void run() {
	    		    	FragmentCocos2dxActivity.editorLayout.setPadding(left,top,right,bottom);  	
	    		    }
	    		});
    		}catch(Exception e){
    			
    		}
    }

    /**
     * framelayout gets editorLayout, which holds the single-line edit text, first and the GL view
     * second. editorLayout reuses framelayout_params so it fills the screen.
     */
    public void init() {
    	framelayout_params = new ViewGroup.LayoutParams(
    	ViewGroup.LayoutParams.MATCH_PARENT,
    	ViewGroup.LayoutParams.MATCH_PARENT);
    	framelayout = new FrameLayout(this);
    	framelayout.setLayoutParams(framelayout_params);
    	mGLSurfaceView = onCreateView();
    	edittext_layout_params = new ViewGroup.LayoutParams(
    	ViewGroup.LayoutParams.WRAP_CONTENT,
    	ViewGroup.LayoutParams.WRAP_CONTENT);
    	edittext = new Cocos2dxEditText(sContext);
    	edittext.setSingleLine();
    	edittext.setLayoutParams(edittext_layout_params);
    	editorLayout=new FrameLayout(FragmentCocos2dxActivity.sContext);
    	editorLayout.setLayoutParams(framelayout_params);
    	editorLayout.setPadding(0,0,0,0);
    	editorLayout.addView(edittext);       
    	framelayout.addView(editorLayout);
    	// On an emulator, the view asks for an RGBA 8888 config with a 16-bit depth buffer and no
    	// stencil buffer.
    	if(isAndroidEmulator()){
    	// Needed to run on some android emulators
    			mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    	}
    	// The renderer and the edit text are attached before the view is added and setContentView
    	// shows the tree.
    	mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
    	mGLSurfaceView.setCocos2dxEditText(edittext);
    	framelayout.addView(mGLSurfaceView);
    	setContentView(framelayout);
    }
    
    

    /**
     * Treats the device as an emulator when Build.PRODUCT equals "sdk" or contains "_sdk" or
     * "sdk_". For example, "google_sdk" matches and "sdkx" does not. The model is only logged.
     */
    private static final boolean isAndroidEmulator() {

    	  String model = Build.MODEL;
	    	   Log.d(TAG, "model=" + model);
    	  String product = Build.PRODUCT;
    	  Log.d(TAG, "product=" + product);
	    	   boolean isEmulator = false;
	    	  if (product != null) {
	    	            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
	    	   }
	    	   Log.d(TAG, "isEmulator=" + isEmulator);
	    	  return isEmulator;
	    	  }

}
