/*
 * Input connection that sends soft-keyboard input to a GlBufferView instead of an editor.
 * Committed text goes to SetMessage, and Enter, digit keys and Delete go to SetControl as Android
 * key codes.
 */
package tx.TXplayer;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class OwnerInputConnection extends BaseInputConnection 
{
	/**
	 * SetEchoView must be called before the input method sends anything, since every handler below
	 * uses echoView.
	 */
	GlBufferView echoView = null;
	public OwnerInputConnection (View targetView, boolean fullEditor) 
	{
		super(targetView, fullEditor);
	}
	
	public void SetEchoView(GlBufferView view)
	{
		echoView = view;
	}
		
	@Override
	 public boolean performEditorAction(int actionCode) 
	{
		// Every editor action, whatever its code, is sent as KEYCODE_ENTER.
		echoView.SetControl(KeyEvent.KEYCODE_ENTER);
		return false;
	}	
	
	@Override
	public boolean sendKeyEvent(KeyEvent event)
	{		
   	    boolean consumed = true;
        
        // A digit key-down is forwarded and returns false at once. Its key-up falls through and is
        // reported as consumed. Keys other than digits and DEL return true without being forwarded
        // or passed to the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (event.getKeyCode())
            {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                echoView.SetControl(event.getKeyCode());
                return false;
                 
                default:
                break;       
            }
        }
        
        // The action is not checked here, so both the down and the up of DEL reach SetControl.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
        {
            echoView.SetControl(KeyEvent.KEYCODE_DEL);
            consumed = false;
        }
        
		return consumed;

	}
    
	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) 
	{	
			String msg = text.toString();

			Log.e("Input", msg);
			// The whole committed string is forwarded. The base commitText is not called, so
			// nothing is inserted into an editable.
			echoView.SetMessage(msg);
			
	    return false;
	}
}
