/*
 * Holds up to 10 tutorial page sprites in fixed slots. Each slot has a blink timer, loop flag,
 * viewport flag and per-frame alpha step, kept in parallel arrays indexed by slot. Callers load a
 * page into a slot and may set looping or start a fade. They then call update every frame to
 * advance timers and fades, and drawPages to render while enabled. Every per-slot method ignores
 * indices outside 0 to 9.
 */
package app.ui;

import app.config.FrameTimer;

public class TutorialManager
{
   private static TutorialManager instance=new TutorialManager();
   private Sprite[] pages;
   private int[] pageTimers;
   private boolean[] loopFlags;
   /**
    * pageVisible selects the viewport call in drawPages: it is true for pages from
    * loadCenteredPage and false for pages from loadPage.
    */
   private boolean[] pageVisible;
   /**
    * The signed alpha change applied on each update; 0 means no fade is in progress.
    */
   private int[] pageCountdowns;
   private boolean enabled;
   
   private TutorialManager() 
   {
	   pages=new Sprite[10];
	   
       this.pageTimers = new int[10];
       this.loopFlags = new boolean[10];
       this.pageVisible = new boolean[10];
       this.pageCountdowns = new int[10];
      
	   enabled=false;
	   for(int i=0;i<10;i++)
	   {
		   this.pageTimers[i]=0;
           this.loopFlags[i] = false;
           this.pages[i]=null;
           this.pageCountdowns[i]=0;
           this.enabled=false;
           this.pageVisible[i]=false;
	   }
   }
   public static TutorialManager getInstance()
   {
	   return instance;
   }
   /**
    * Releases the sprites only; timers and flags stay until removePage or a load clears the slot.
    */
   public void clearAll()
   {
	   for(int i=0;i<10;i++)
	   {
		   if(this.pages[i]!=null)
		   {
			   this.pages[i].release();
			   this.pages[i]=null;
		   }
	   }
   }
   
   // GameScene's calls: a scene starts and ends with no pages, and the tutorial runs while enabled
   public void init()
   {
       clearAll();
   }

   public void release()
   {
       clearAll();
   }

   public boolean isRunning()
   {
       return this.enabled;
   }

   public void noop()
   {
   
   }
   public void drawPages()
   {
       if(!this.enabled)return;
       for (int i = 0;i < 10;i++)
       {
    	   if(this.pages[i]==null)continue;
    	   
           if (this.pageVisible[i])
           {
               GlTextRenderer.resetViewport();
               // Looping pages show only while their timer is above 500, the second half of each
               // cycle.
               if (this.loopFlags[i])
               {
                   if (this.pageTimers[i] > 500)
                   {
                       this.pages[i].draw();
                   }

               }
               else
               {
                   this.pages[i].draw();
               }

           }
           else
           {
               GlTextRenderer.updateViewport();
               
               if(this.loopFlags[i])
               {
            	   if(this.pageTimers[i]>500)
            	   {
            		   this.pages[i].draw();
            	   }
               }
               else
               {
            	   this.pages[i].draw();
               }
           }
       }
   }
   public void update(boolean enabled)
   {
       if (enabled)
       {
           this.enabled = true;
       }
       else
       {
           this.enabled = false;
       }

       for (int i = 0; i < 10; i++)
       {
           if ((this.pages[i] != null))
           {
               if (this.loopFlags[i])
               {
                  
                   // The timer wraps to 0 after passing 1000, so a looping page blinks: hidden
                   // from 0 to 500 and drawn from 501 to 1000.
                   this.pageTimers[i] += FrameTimer.getFrameDelta();
                   if (this.pageTimers[i] >1000)
                   {
                       this.pageTimers[i] = 0;
                   }
               }

               if (this.pageCountdowns[i] != 0)
               {
            	   this.pages[i].addAlpha(this.pageCountdowns[i]);
                   // The fade stops only when alpha equals the minimum or maximum exactly.
                   if ((pages[i].getAlpha() == this.pages[i].getMinAlpha()) || (this.pages[i].getAlpha() == this.pages[i].getMaxAlpha()))
                   {
                       this.pageCountdowns[i] = 0;
                   }

               }

           }

       }

   }
   
   
   
   public void removePage(int pageindex)
   {
       if ((pageindex < 0) || (pageindex >= 10))
      	return;
       this.pageCountdowns[pageindex] = 0;
       this.pageTimers[pageindex] = 0;
       this.loopFlags[pageindex] = false;
       this.pageVisible[pageindex] = false;

       if (this.pages[pageindex] != null)
       {
           this.pages[pageindex].release();
           this.pages[pageindex] = null;
       }
   }
   public void slideInLeft(int pageindex,int countdown) 
   {
       if ((pageindex < 0) || (pageindex >= 10))
          	return;
       
       if(this.pages[pageindex]==null)return;
       
       this.pages[pageindex].setAlpha(this.pages[pageindex].getMinAlpha());
       // The step is max/countdown in integer math; for example, max 255 over 5 gives +51 per
       // update. countdown must be non-zero. A countdown above max gives step 0, which means no
       // fade.
       this.pageCountdowns[pageindex] = (this.pages[pageindex].getMaxAlpha()/countdown);
   }
   public void slideInRight(int pageindex, int countdown)
   {
       if ((pageindex < 0) || (pageindex >= 10))
          	return;
       if(this.pages[pageindex]==null)return;
       
	   this.pages[pageindex].setAlpha(this.pages[pageindex].getMaxAlpha());				   				   
       // The reverse of slideInLeft: the page starts opaque and steps down by max/countdown.
       this.pageCountdowns[pageindex] = (-(this.pages[pageindex].getMaxAlpha()/countdown));
   }
   
   public void loadCenteredPage(int pageindex, int assetId)
   {
       if ((pageindex < 0) || (pageindex >= 10))
          	return;
       if (this.pages[pageindex] != null)
       {
           removePage(pageindex);
       }

       this.pages[pageindex]=new Sprite();
       this.pages[pageindex].loadFromZip("tutorial.zip", assetId+".dat");

       float height_scale =  GlTextRenderer.getTargetWidth()/800.0F;
       float width_scale =  GlTextRenderer.getTargetHeight()/480.0F;
       // With target 1280x960 the factors are 1.6 and 2.0, so width scales by 1.6 and height by
       // 2.0. With 2000x960, 2.5 exceeds 2.0, so both dimensions scale by 2.5.
       if (height_scale > width_scale)
       {
           pages[pageindex].setSize((int)(this.pages[pageindex].getWidth() * height_scale), (int)(this.pages[pageindex].getHeight() * height_scale));
           this.pages[pageindex].setOffset(0, 0);
       }
       else
       {
           pages[pageindex].setSize((int)(this.pages[pageindex].getWidth() * height_scale), (int)(this.pages[pageindex].getHeight() * width_scale));
           this.pages[pageindex].setOffset(0, 0);
       }
       this.pageVisible[pageindex] = true;
   }

   public void  loadPage(int pageindex, int assetId)
   {
       if ((pageindex < 0) || (pageindex >= 10))
          	return;
       // Loading clears the slot through removePage, which also resets the loop flag and timer, so
       // setLoop has to be called after loading.
       if (this.pages[pageindex] != null)
       {
           removePage(pageindex);
       }

       pages[pageindex]=new Sprite();
       pages[pageindex].loadFromZip("tutorial.zip", assetId+".dat");

       float width_scale = GlTextRenderer.getScreenWidth()/800.0F;
       float height_scale = GlTextRenderer.getScreenHeight()/480.0F;
       pages[pageindex].setSize((int)(pages[pageindex].getWidth()*width_scale), (int)(pages[pageindex].getHeight()*height_scale));
       // Centers the page on the screen using 800/1024 and 480/512 of the sprite's reported size.
       // For example, a width of 1024 on a 1600-wide screen gives x = (1600-800)/2 = 400.
       pages[pageindex].setOffset((GlTextRenderer.getScreenWidth()-pages[pageindex].getWidth()*800/1024)/2, 
     		      (GlTextRenderer.getScreenHeight()-pages[pageindex].getHeight()*480/512)/2);
       this.pageVisible[pageindex] = false;
   }
   public void setLoop(int pageindex, boolean enabled)
   {
       if ((pageindex < 0) || (pageindex >= 10))
          	return;
       this.loopFlags[pageindex] = enabled;
   }
}
