/*
 * Polls the native HTTP layer on a background thread every 500 ms while checkHttpState() returns
 * 1, and feeds a downloaded-file count into a ProgressDialog built in onPreExecute. The dialog is
 * hidden whenever the shop scene is active and shown again once another scene is current. The
 * AsyncTask callbacks only forward to downloadFiles, updateProgress and finishDownload, and
 * finishDownload shuts the dialog down when polling ends. The static current field holds the most
 * recently constructed task, so dismissDialog() can close its dialog from elsewhere.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.SceneManager;

import app.scene.ShopScene;

import java.io.File;

public class DownloadTask extends AsyncTask
{
   static DownloadTask current=null;
   ProgressDialog dialog=null;
   boolean dialogShown=false;
   
   Context context;
   int minPercent;
   boolean showDialog;
   public DownloadTask(Context context,int percent,boolean showDialog) 
   {
      this.context=context;
      this.minPercent=percent;
      // Any value under 100 is raised to 100, so minPercent/100 in downloadFiles is at least 1 and
      // never divides by zero. A value of exactly 100 also makes onPreExecute choose an
      // indeterminate bar.
      if(percent<100)this.minPercent=100;

      current=this;
      this.showDialog=showDialog;
   }
   protected File downloadFiles(String... urls) 
   {
      while(NativeConnection.checkHttpState()==1)
      {
         if(SceneManager.getInstance().isScene(ShopScene.class))
         {
            if(dialogShown)
            {
               ISFramework.getActivity().runOnUiThread(new Runnable()
               {
                   @Override
                   public void run() 
                   {
                      if(dialog!=null)
                      {
                         dialog.hide();
                      }
                   }
               });
               dialogShown=false;
            }
         }
         else
         {
            // Integer division: with minPercent 250 the divisor is 2, so 40 downloaded files
            // publish 20. Any minPercent from 100 to 199 publishes the raw count.
            int percent=NativeConnection.getDownloadedFileNum()/(minPercent/100);
            publishProgress(new Integer[]{percent});
            if(!dialogShown)
            {
               ISFramework.getActivity().runOnUiThread(new Runnable()
               {
                   @Override
                   public void run() 
                   {
                      dialogShown=true;
                     if(showDialog&&dialog!=null)
                     {
                        dialog.show();
                     }
                   }
                });
            }
         }

         try
         {
            Thread.sleep(500);
         }
         catch (InterruptedException e){}
      }
      // Always null, so onPostExecute hands null to finishDownload, which does not use its
      // argument.
      return null;
   }
   protected void finishDownload(File file) 
   {
      dialogShown=false;
      // dialog is already null here when dismissDialog() has dismissed and cleared it.
      if(dialog!=null)dialog.dismiss();
      current=null;
   }
   protected void updateProgress(Integer... percent) 
   {
      if(dialog!=null)dialog.setProgress(percent[0]);
   }

   @Override
   protected Object doInBackground(Object[] params) 
   {
        return downloadFiles((String[]) params);
   }
   @Override
   protected void onPostExecute(Object result) 
   {
        finishDownload((java.io.File) result);
   }
   @Override
   protected void onPreExecute() 
   {
                dialog=new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setMessage(ISFramework.getString(("download_resource")));
                if(minPercent<=100)
                {
                    dialog.setIndeterminate(true);
                }
                else
                {
                    dialog.setIndeterminate(false);
                }
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);
                dialog.setProgress(0);
                dialog.setCancelable(false);
                // Marked as shown even when showDialog is false or the activity is finishing, so
                // downloadFiles posts no show request while this stays true.
                dialogShown=true;
                if(!ISFramework.getActivity().isFinishing()&&showDialog)
                {
                    dialog.show();
                }
        
   }
   @Override
   protected void onProgressUpdate(Object[] progress) {
        updateProgress((Integer[]) progress);
   }
   
   public static void dismissDialog(){
	   if(current!=null){
		   if(current.dialog!=null){
			   current.dialog.dismiss();
			   current.dialog=null;
		   }
		   current=null;
	   }
   }
}
