/*
 * Holds one mascot comment's text and loads it by id from a binary table inside the mascot
 * settings archive. loadComment reads the entry, passes its bytes through NativeConnection.h3,
 * then loops as many times as o0 gives, taking one record per pass from r0. The first record whose
 * id field matches is split into lines: the first line goes to text and the rest to lines.
 * loadCurrentComment runs this for commentIndex, and copy duplicates the fields one by one.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class MascotComment {

    /**
     * Id used by loadCurrentComment. The value 0 makes loading return false at once, before text
     * or lines are reset.
     */
    public int commentIndex = 0;

    public String   text   = "";

    /**
     * Lines after the first of the loaded comment. It is null before a match, and empty when the
     * matched comment has a single line.
     */
    public String[] lines  = null;

    public int lineCountHint = 0;

    public int commentCount;

    // =========================================================================
    // ビットフラグ
    // =========================================================================
    public static final int[] bitFlags = {
        1, 2, 4, 8, 16, 32, 64, 128, 256
    };

    /**
     * 現在のコメントを読み込みする
     */
    public boolean loadCurrentComment() {

        return loadComment(commentIndex);
    }

    /**
     * コメントを読み込みする
     * @param commentid コメントID（0の場合は読み込まない）
     */
    public boolean loadComment(int commentid) {

        if (commentid == 0) {
            return false;
        }

        try {

            byte[] data = NativeUnzip.getZipedFile("mascot/mascot_setting.zip", "mascot_comment.bin");

            data = NativeConnection.h3(data);

            if (data.length > 0) {

                ByteArrayInputStream byin = new ByteArrayInputStream(data);

                DataInputStream dis = new DataInputStream(byin);

                int count = NativeConnection.o0(dis);

                text = "";
                lines = null;

                for (int i = 0; i < count; i++) {

                    // 一つ分のコメントを読み込み
                    String buf = NativeConnection.r0(dis);
                    // A limit of 2 keeps any commas inside the comment text, and records without a
                    // comma are skipped.
                    String[] strs = buf.split(",", 2);
                    if (strs.length == 2) {

                        // 不要改行を除去
                        strs[1] = strs[1].replace("\r", "");

                        // 対象外のコメントはskip
                        if (commentid != Integer.parseInt(strs[0])) { continue; }

                        // 改行で分割
                        final String work[] = ISFramework.splitStrings(strs[1]);
                        // If splitStrings gives no parts, text stays empty and lines stays null,
                        // yet the load still returns true.
                        if (work.length > 0) {
                            text  = work[0];
                            lines = new String[ work.length - 1 ];
                            for (int j = 1; j < work.length; ++j) {
                                lines[j - 1] = work[j];
                            }
                        }

                        // 読み込み完了
                        return true;
                    }
                }
            }
        }
        catch (Exception e) {
        }

        // Reaching this point means no record matched or an exception was swallowed, so it
        // returns false. In that case text has already been reset to empty and lines to null.
        return false;
    }

    /**
     * The lines array is shared with the copy.
     */
    public MascotComment copy() {
        MascotComment copy = new MascotComment();
        copy.commentIndex = this.commentIndex;
        copy.text = this.text;
        copy.lines = this.lines;
        copy.lineCountHint = this.lineCountHint;
        copy.commentCount = this.commentCount;
        return copy;
    }
}
