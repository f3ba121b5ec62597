/*
 * Base screen whose start, close and onClose each end in the subclass's onStop.
 */
package app.ui2;

public abstract class Screen 
{
    protected void onStart() 
    {
        onStop();
    }
    
    public abstract void onStop();

    // Closing a screen stops it.
    public void close() {
        onStop();
    }

    public void onClose() {
        onStop();
    }
}
