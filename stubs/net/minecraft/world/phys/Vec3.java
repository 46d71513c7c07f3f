// Stand-in for Minecraft's Vec3: an immutable 3D vector.
package net.minecraft.world.phys;

/**
 * This stub has no equals, unlike the game's Vec3, so equal vectors compare unequal.
 */
public class Vec3 {
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    /** lengthSqr */
    public double m_82556_() {
        return f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_;
    }

    /** length */
    public double m_82553_() {
        return Math.sqrt(m_82556_());
    }

    /** normalize: the zero vector stays zero */
    public Vec3 m_82541_() {
        double length = m_82553_();
        // This stub multiplies by the reciprocal where the game divides each part, so the last bit
        // may differ.
        return length < 1.0E-4D ? new Vec3(0.0D, 0.0D, 0.0D) : m_82490_(1.0D / length);
    }

    /** cross */
    public Vec3 m_82537_(Vec3 other) {
        return new Vec3(
                f_82480_ * other.f_82481_ - f_82481_ * other.f_82480_,
                f_82481_ * other.f_82479_ - f_82479_ * other.f_82481_,
                f_82479_ * other.f_82480_ - f_82480_ * other.f_82479_);
    }

    /** add */
    public Vec3 m_82549_(Vec3 other) {
        return new Vec3(f_82479_ + other.f_82479_, f_82480_ + other.f_82480_, f_82481_ + other.f_82481_);
    }

    /** scale */
    public Vec3 m_82490_(double factor) {
        return new Vec3(f_82479_ * factor, f_82480_ * factor, f_82481_ * factor);
    }

    @Override
    public String toString() {
        return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
    }
}
