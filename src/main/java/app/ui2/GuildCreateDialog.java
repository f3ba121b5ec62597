package app.ui2;

import app.input.TextInput;
import app.ui.ChatLogView;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

public class GuildCreateDialog {
  String guildName;
  int state;
  char createState;
  DialogWidget dialog;

  public void refresh() {
    show();
  }

  public void show() {
    dialog.onStop();
  }

  public void hide() {
    dialog.draw();
  }

  public void reset() {
    dialog = new DialogWidget();
    dialog.loadResources();
    dialog.reset();
    state = 0;
    guildName = "";
    createState = 0;
  }

  public void updateState() {
    String[] strings;
    if (state == 2
        && (createState = NativeConnection.getGuildCreateState()) >= 0
        && createState < 127) {
      strings = new String[3];
      switch (createState) {
        case '\0':
          state = 3;
          strings[0] =
              '\u300c' + guildName + '\u300d';
          strings[1] = ISFramework.getString("Form_to");
          strings[2] = "";
          break;
        case '\u0006':
          state = 4;
          strings[0] =
              '\u300c' + guildName + '\u300d';
          strings[1] = ISFramework.getString("miss_Form_to");
          strings[2] = ISFramework.getString("you_guild_member");
          break;
        case '\u0005':
          state = 4;
          strings[0] =
              '\u300c' + guildName + '\u300d';
          strings[1] = ISFramework.getString("miss_Form_to");
          strings[2] = ISFramework.getString("same_name_guild");
          break;
        default:
          state = 4;
          strings[0] =
              '\u300c' + guildName + '\u300d';
          strings[1] = ISFramework.getString("miss_Form_to");
          strings[2] = "";
          break;
      }
      dialog.setupSimpleList(strings);
    }
    if (!dialog.isShown()) {
      strings = new String[3];
      switch (state) {
        case 0:
          dialog.setupTextDialogDefault(
              ISFramework.getString("input_to_guild_name"),
              ISFramework.getString("determined"),
              ISFramework.getString("cancel"));
          break;
        case 1:
          strings[0] =
              '\u300c' + guildName + '\u300d';
          strings[1] = ISFramework.getString("create_to_guild");
          strings[2] = "";
          dialog.setupInputDialog(
              strings,
              ISFramework.getString("ok"),
              ISFramework.getString("cancel"));
          break;
        case 2:
          strings[0] =
              '\u300c' + guildName + '\u300d';
          strings[1] = ISFramework.getString("Forming");
          strings[2] = "";
          dialog.setupSimpleList(strings);
          break;
      }
    } else if (dialog.isFinished()) {
      int result = dialog.getResult();
      switch (state) {
        case 0:
          dialog.reset();
          if (result == 0) {
            guildName = dialog.getInputText();
            guildName = TextInput.filterInput(guildName, null);
            guildName = TextInput.normalize(guildName, 0);
            String check = TextInput.filter(guildName, 0);
            if (!guildName.equals(check)
                || check.indexOf(ISFramework.getString("development")) >= 0
                || check.indexOf(ISFramework.getString("management")) >= 0
                || check.indexOf(ISFramework.getString("smoll_gm")) >= 0
                || check.indexOf(ISFramework.getString("big_GM")) >= 0) {
              ChatLogView.getInstance()
                  .addMessage(8, 0, ISFramework.getString("cant_regist_your_name"));
            } else {
              state = 1;
            }
          } else {
            state = 99;
          }
          break;
        case 1:
          if (result == 0) {
            guildName = TextInput.normalize(guildName, 0);
            String checkx = TextInput.filter(guildName, 0);
            if (!guildName.equals(checkx)
                || checkx.indexOf(ISFramework.getString("development")) >= 0
                || checkx.indexOf(ISFramework.getString("management")) >= 0
                || checkx.indexOf(ISFramework.getString("smoll_gm")) >= 0
                || checkx.indexOf(ISFramework.getString("big_GM")) >= 0) {
              ChatLogView.getInstance()
                  .addMessage(8, 0, ISFramework.getString("cant_regist_your_name"));
            } else {
              dialog.reset();
              NativeConnection.guildCreate(guildName);
              state = 2;
            }
          } else {
            guildName = "";
            state = 99;
          }
          break;
        case 2:
          strings = new String[3];
          strings[0] =
              '\u300c' + guildName + '\u300d';
          strings[1] = ISFramework.getString("Forming");
          strings[2] = "";
          dialog.setupSimpleList(strings);
          break;
        case 3:
          dialog.reset();
          state = 10;
          break;
        case 4:
          dialog.reset();
          state = 99;
          break;
      }
    }
    dialog.update();
  }

  public int getState() {
    return state;
  }

  public void dismissIfOpen() {
    if (dialog.isShown()) {
      dialog.processTouch();
    }
  }

  // The names the guild-creation caller uses: open starts with the name input, process runs its
  // frame (step, drawing, touches), update steps the dialog, getResult is 10 once created and 99
  // once given up, close releases the dialog's layout.
  public void open() {
    reset();
  }

  public void process() {
    updateState();
    hide();
    dismissIfOpen();
  }

  public void update() {
    updateState();
  }

  public int getResult() {
    return getState();
  }

  public void close() {
    dialog.onStop();
  }
}
