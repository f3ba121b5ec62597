/*
 * Plays the new-mail animation as a three-phase state machine driven by update(): an intro up to
 * frame 15, a loop over frames 15 to 55, and an outro that ends past frame 76 and resets
 * everything. load() reads the animation file, start() or startIfIdle() begins playback, and
 * draw() shows it only while running. All timing state lives in the instance fields, which
 * resetState(), load() and start() set back to their starting values.
 */
package app.ui2;

import app.config.FrameTimer;
import app.config.ReportConfig;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class MailNotifier {
   static final String[] animFiles = new String[]{"/ui/mail_anime.dat"};
   static final String[] normalFiles = new String[]{"/ui/mail_normal.dat"};
   private int elapsed = 0;
   private int loops = 0;
   private int prevFrame = 0;
   private int frame = 0;
   private int phase = 0;
   private boolean running = false;

   public void resetState() {
      this.elapsed = 0;
      this.loops = 0;
      this.prevFrame = 0;
      this.frame = 0;
      this.phase = 0;
      this.running = false;
   }

   public void unload() {
      this.resetState();
      NativeUImanager.deleteSsaFile(animFiles[0]);
      NativeUImanager.deleteBmpFile(normalFiles[0]);
   }

   public void draw() {
      if (this.running) {
         NativeUImanager.drawSsaOne(animFiles[0]);
      }
   }

   public void load() {
      NativeUImanager.loadSsaFileB(ReportConfig.reportDir, animFiles[0], normalFiles[0], 2.0F);
      this.scalePoint(480, 32);
      this.elapsed = 0;
      this.loops = 0;
      this.prevFrame = 0;
      this.frame = 0;
      this.phase = 0;
      this.running = false;
   }

   public void update() {
      if (this.running) {
         // Adds the frame delta, truncated to int on each call; once the total passes 50 the frame
         // advances by one, and 50 is taken back below so the leftover carries into the next tick.
         this.elapsed = (int)((float)this.elapsed + FrameTimer.getFrameDelta());
         if (this.elapsed > 50) {
            ++this.frame;
         }

         if (this.prevFrame != this.frame) {
            this.elapsed -= 50;
            // Phase 1: intro, phase 2: loop frames 15-55 up to 20 times, phase 3: outro.
            switch(this.phase) {
            case 1:
               // The test uses the frame from before this tick, so the switch fires when the frame
               // moves from 15 to 16, and 16 is replaced by 15.
               if (this.prevFrame >= 15) {
                  this.phase = 2;
                  this.frame = 15;
               }
               break;
            case 2:
               if (this.prevFrame >= 55) {
                  ++this.loops;
                  this.frame = 15;
               }

               // After twenty wraps from 55 back to 15, the outro starts at frame 55.
               if (this.loops >= 20) {
                  this.phase = 3;
                  this.frame = 55;
               }
               break;
            case 3:
               // Ends when the frame moves from 76 to 77; resetState clears running and sets frame
               // 0, so the animation is sent to frame 0 just below.
               if (this.prevFrame > 75) {
                  this.resetState();
               }
            }

            this.prevFrame = this.frame;
            NativeUImanager.gotoFrame(animFiles[0], this.prevFrame);
         }

      }
   }

   public int[] scalePoint(int x, int y) {
      return new int[]{(int)((float)x * GlTextRenderer.getScreenInfo().getLayoutScaleX()), (int)((float)y * GlTextRenderer.getScreenInfo().getLayoutScaleY())};
   }

   public void start() {
      this.elapsed = 0;
      this.loops = 0;
      this.prevFrame = 0;
      this.frame = 0;
      this.phase = 1;
      this.running = true;
   }

   public void startIfIdle() {
      switch(this.phase) {
      case 0:
      case 3:
         this.start();
         break;
      // While the intro plays, a new mail changes nothing.
      case 1:
      default:
         break;
      // While looping, a new mail only clears the loop counter, which gives twenty more passes
      // instead of replaying the intro.
      case 2:
         this.loops = 0;
      }

   }

   // The names the field scene calls the new-mail notice by.
   public void init() {
      this.load();
   }

   public void release() {
      this.unload();
   }

   public void onNewMail() {
      this.startIfIdle();
   }
}
