package app.player;

import app.field.MapManager;
import app.ui.RenderObject;
import geometry.Vector3;

import java.math.BigDecimal;

/**
 * 장면 객체
 */
public class SceneObject extends RenderObject {
    /**
     * 이름
     */
    protected String name = "";
    /**
     * 이전 위치
     */
    protected Vector3 prevPosition;
    /**
     * 방향
     */
    protected Vector3 direction;
    /**
     * 크기
     */
    protected Vector3 scale;
    /**
     * 색상
     */
    protected int color = 0xFFFFFFFF;
    /**
     * 목표 투명도
     */
    protected int targetAlpha = 255;
    /**
     * 투명도 단계
     */
    protected int fadeStep = 0;
    /**
     * 변경 플래그
     */
    protected boolean dirty = true;

    /**
     * 생성자
     */
    public SceneObject() {
        this.transform = new Vector3();
        this.prevPosition = new Vector3();
        this.direction = new Vector3();
        this.scale = new Vector3(1.0F, 1.0F, 1.0F);
    }

    /**
     * 위치의 x, z를 1/256 단위로 잘라내고 복사본을 반환한다.
     */
    public static Vector3 roundPosition(Vector3 position) {
        // Truncates to three decimals first, then floors x and z to 1/256 steps. For example,
        // 1.0039 becomes 1.003, then 1.0. The argument itself is modified, and a clone is
        // returned.
        position.x = (new BigDecimal(position.x)).setScale(3, 1).floatValue();
        float z = (new BigDecimal(position.z)).setScale(3, 1).floatValue();
        position.x = (float)((int)(position.x * 256.0F)) / 256.0F;
        position.z = (float)((int)(z * 256.0F)) / 256.0F;
        return position.clone();
    }

    /**
     * 방향 각도(Y축)를 지정한다.
     */
    public void setDirectionAngle(float Y) {
        this.direction.y = Y;
    }

    /**
     * 방향을 지정한다.
     */
    public void setDirection(Vector3 direction) {
        this.direction = direction;
    }
    
    /**
     * 크기를 지정한다.
     */
    public void setScale2(Vector3 scale) {
        this.scale = scale;
    }

    /**
     * 투명도를 갱신한다.
     */
    public void updateFade() {
        // Steps alpha toward targetAlpha, clamping any overshoot in either direction. Once
        // reached, the fade state resets to 255 with step 0.
        if (this.fadeStep != 0) {
            this.addAlpha(this.fadeStep);
            if (this.fadeStep < 0) {
                if (this.getAlpha() < this.targetAlpha) {
                    this.setAlpha(this.targetAlpha);
                }
            } else if (this.getAlpha() > this.targetAlpha) {
                this.setAlpha(this.targetAlpha);
            }

            if (this.getAlpha() == this.targetAlpha) {
                this.resetFade();
            }
        }

    }

    /**
     * 트랜스폼을 반환한다.
     */
    @Override
    public Vector3 getInstance() {
        return this.transform;
    }

    /**
     * 위치(트랜스폼)를 반환한다.
     */
    public Vector3 getPosition() {
        return this.transform;
    }

    public Vector3 getPos() {
        return this.transform;
    }

    /** Point an effect attached to this object follows. */
    public Vector3 getEffectAnchor() {
        return this.transform;
    }

    /**
     * 위치를 1/256 단위로 맞추고 y를 지면 높이로 내린 복사본을 반환한다.
     */
    public static Vector3 snapToGround(Vector3 position) {
        Vector3 grounded = roundPosition(position);
        grounded.y = MapManager.getInstance().getHeight(grounded.x, grounded.z);
        return grounded;
    }

    /**
     * 회전(방향)을 반환한다. rotation, angles 모두 direction과 같은 값이다.
     */
    public Vector3 getRotation() {
        return this.direction;
    }

    public Vector3 getAngles() {
        return this.direction;
    }

    public void setRotation(Vector3 rotation) {
        this.direction = rotation;
    }

    public void setScale(Vector3 scale) {
        this.scale = scale;
    }

    /** Same scale on all three axes. */
    public void setScale(float scale) {
        this.scale = new Vector3(scale, scale, scale);
    }

    /** Facing (yaw, degrees). */
    public void setDirection(float yaw) {
        this.direction.y = yaw;
    }

    /** Shown when the model is shown and the object is not fully faded out. */
    protected boolean checkVisible(boolean shown) {
        return shown && this.getAlpha() > 0;
    }

    /**
     * 지정한 타겟을 바라본다.
     */
    public void faceTowards(Vector3 target) {
        Vector3 targetCopy = target.clone();
        int x = (int)(this.transform.x - targetCopy.x);
        int z = (int)(this.transform.z - targetCopy.z);
        // Differences are truncated to int, so targets less than one unit away on both axes leave
        // the direction unchanged.
        if (x * x + z * z != 0) {
            // atan2 gives the angle from the target to this object, so adding 180 turns it to face
            // the target.
            this.direction.y = 180.0F + (float)Math.toDegrees(Math.atan2((double)x, (double)z));
        }

    }

    /**
     * 투명도를 증가시킨다.
     */
    public void addAlpha(int amount) {
        this.setAlpha(this.getAlpha() + amount);
    }

    /**
     * 투명도를 반환한다.
     */
    public int getAlpha() {
        // An unsigned shift keeps alpha in 0..255 even when the top bit of color is set.
        return this.color >>> 24;
    }

    /**
     * 색상을 반환한다.
     */
    public int getColor() {
        return this.color;
    }

    /**
     * 이름을 반환한다.
     */
    public String getName() {
        return this.name;
    }

    /**
     * 방향을 반환한다.
     */
    public Vector3 getDirection() {
        return this.direction;
    }

    /**
     * 크기를 반환한다.
     */
    public Vector3 getScale() {
        return this.scale;
    }

    /**
     * 투명도를 재설정한다.
     */
    public void resetFade() {
        this.targetAlpha = 255;
        this.fadeStep = 0;
    }

    /**
     * 변경 플래그를 설정한다.
     */
    public void markDirty() {
        this.dirty = true;
    }

    /**
     * 투명도를 지정한다.
     */
    public void setAlpha(int value) {
        // Alpha is clamped to 0..255 and replaces the top byte. The low 24 color bits are kept.
        this.color = (Math.min(255, Math.max(0, value)) << 24) + (this.color & 16777215);
    }

    /**
     * 색상을 지정한다.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 목표 투명도와 투명도 단계를 지정한다.
     */
    public void startFade(int value, int step) {
        this.targetAlpha = Math.min(255, Math.max(0, value));
        this.fadeStep = step;
    }

    /**
     * 이름을 지정한다.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 주어진 위치 값을 복사한다.
     */
    public void copyPosition(Vector3 position) {
        // Copies the components so the existing transform object stays shared with holders of
        // getInstance.
        this.transform.x = position.x;
        this.transform.y = position.y;
        this.transform.z = position.z;
    }

    /**
     * 위치를 복사해 지정한다.
     */
    public void setPosition(Vector3 position) {
        copyPosition(position);
    }

    public void setFacing(float yaw) {
        this.direction.y = yaw;
    }

    /**
     * 트랜스폼을 지정한다.
     */
    public void bindPosition(Vector3 position) {
        // Unlike copyPosition, this aliases the caller's vector, so later changes to it move this
        // object.
        this.transform = position;
    }
}
