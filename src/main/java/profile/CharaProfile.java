/*
 * Mutable profile filled by setters in any order and read through three getters. The two
 * setBasicInfo overloads serve two record shapes: the newer stores level and job, the older stores
 * a birthday text in message and stores the height. Each overload leaves the fields that only the
 * other one sets untouched. Body and appearance are nine-value arrays copied in element by
 * element, and the four layers exist from construction, so setLayer only updates them.
 */
package profile;

/**
 * A character's profile as the server sends it for the profile popup: who it is, its guild, the
 * last login, its message, and the appearance that its portrait is drawn with.
 */
public class CharaProfile {
    /** One appearance layer: a base id, a colour, its alpha, a length setting and a font. */
    public static class Layer {
        public int baseId;
        /**
         * setLayer replaces this with the caller's array rather than copying into it.
         */
        public float[] color = new float[3];
        public int alpha;
        public int lengthType;
        public float lengthRate;
        public int fontId;
    }

    private int avatarId;
    /**
     * The texts start empty rather than null.
     */
    private String name = "";
    private int iconId;
    private String guildName = "";
    // Minutes since the last login; 0 or less when unknown.
    private int lastLogin;
    private String message = "";
    private int level;
    private int job;
    private int height;
    /**
     * Both arrays hold nine values, indexed in the order of the parameters of setAppearance and
     * setBodyInfo.
     */
    private final int[] appearance = new int[9];
    private final int[] body = new int[9];
    private int config;
    private final Layer[] layers = new Layer[4];

    /**
     * Every layer exists from the start, so setLayer never meets a null slot.
     */
    public CharaProfile() {
        for (int i = 0; i < this.layers.length; i++) {
            this.layers[i] = new Layer();
        }
    }

    public void setBasicInfo(int avatarId, String name, int iconId, String guildName, int lastLogin, String message, int level, int job) {
        this.avatarId = avatarId;
        this.name = name;
        this.iconId = iconId;
        this.guildName = guildName;
        this.lastLogin = lastLogin;
        this.message = message;
        this.level = level;
        this.job = job;
    }

    // The older profile record: a birthday text in place of the message, and the height.
    public void setBasicInfo(int avatarId, String name, int iconId, String guildName, int lastLogin, String birthday, int height) {
        this.avatarId = avatarId;
        this.name = name;
        this.iconId = iconId;
        this.guildName = guildName;
        this.lastLogin = lastLogin;
        // After this overload, getMessage returns the birthday text.
        this.message = birthday;
        this.height = height;
    }

    public void setBodyInfo(int weight, int b0, int b1, int b2, int b3, int b4, int b5, int heightR, int heightS) {
        // The temporary array puts the nine values at indexes 0..8 in parameter order: weight at
        // 0, heightS at 8.
        int[] values = { weight, b0, b1, b2, b3, b4, b5, heightR, heightS };
        System.arraycopy(values, 0, this.body, 0, values.length);
    }

    public void setAppearance(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8) {
        int[] values = { a0, a1, a2, a3, a4, a5, a6, a7, a8 };
        System.arraycopy(values, 0, this.appearance, 0, values.length);
    }

    public void setLayer(int index, int baseId, float[] color, int alpha, int lengthType, float lengthRate, int fontId) {
        // index must be 0..3; any other value throws ArrayIndexOutOfBoundsException before any
        // field changes.
        Layer layer = this.layers[index];
        layer.baseId = baseId;
        // Kept by reference, so later changes by the caller show in the layer.
        layer.color = color;
        layer.alpha = alpha;
        layer.lengthType = lengthType;
        layer.lengthRate = lengthRate;
        layer.fontId = fontId;
    }

    public void setConfig(int config) {
        this.config = config;
    }

    public String getName() {
        return this.name;
    }

    public String getGuildName() {
        return this.guildName;
    }

    public String getMessage() {
        return this.message;
    }
}
