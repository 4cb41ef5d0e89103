// Stand-in for Minecraft's class Particle: a client particle's position, motion, age and colour (moved without collisions).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;
    private AABB boundingBox;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
        setSize(0.2F, 0.2F);
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    /**
     * The velocity is kept exactly as given here; Minecraft's constructor first adds a random
     * spread and an upward 0.1, then adds the given velocity.
     */
    protected Particle(ClientLevel level, double x, double y, double z, double xa, double ya, double za) {
        this(level, x, y, z);
        this.xd = xa;
        this.yd = ya;
        this.zd = za;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        // There is no ground handling here: Minecraft's tick also sets onGround from the move and
        // slows sideways motion by 0.7 while the particle is on the ground.
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    /** Moves by the offset; the stand-in has no block collisions. */
    public void move(double xa, double ya, double za) {
        if (xa == 0.0 && ya == 0.0 && za == 0.0) return;
        setBoundingBox(getBoundingBox().move(xa, ya, za));
        setLocationFromBoundingbox();
    }

    protected void setLocationFromBoundingbox() {
        AABB box = getBoundingBox();
        this.x = (box.minX + box.maxX) / 2.0;
        this.y = box.minY;
        this.z = (box.minZ + box.maxZ) / 2.0;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = bbWidth / 2.0F;
        setBoundingBox(new AABB(x - w, y, z - w, x + w, y + bbHeight, z + w));
    }

    protected void setSize(float width, float height) {
        if (width != bbWidth || height != bbHeight) {
            this.bbWidth = width;
            this.bbHeight = height;
            if (boundingBox != null) {
                double cx = (boundingBox.minX + boundingBox.maxX) / 2.0;
                double cz = (boundingBox.minZ + boundingBox.maxZ) / 2.0;
                setBoundingBox(new AABB(cx - width / 2.0, boundingBox.minY, cz - width / 2.0,
                        cx + width / 2.0, boundingBox.minY + height, cz + width / 2.0));
            }
        }
    }

    public AABB getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(AABB box) {
        this.boundingBox = box;
    }

    public Particle setPower(float power) {
        xd *= power;
        yd = (yd - 0.1) * power + 0.1;
        zd *= power;
        return this;
    }

    public Particle scale(float scale) {
        setSize(0.2F * scale, 0.2F * scale);
        return this;
    }

    public void setParticleSpeed(double xd, double yd, double zd) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public int getLifetime() {
        return lifetime;
    }

    /**
     * This returns a fixed full-bright value; Minecraft's Particle reads the light at the
     * particle's block when that area is loaded.
     */
    protected int getLightCoords(float partialTick) {
        return 0xF000F0;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
