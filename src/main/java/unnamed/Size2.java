/*
 * Width-height pair, as returned by ScreenSizeUtils.computeScaledSize, compared and hashed on both
 * fields; its text form is labelled Size.
 */
package unnamed;

public final class Size2 {
   public final int width;
   public final int height;

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Size2)) {
         return false;
      } else {
         Size2 size = (Size2)other;
         if (this.width != size.width) {
            return false;
         } else {
            return this.height == size.height;
         }
      }
   }

   @Override
   public int hashCode() {
      // 1280×720 hashes to 1280*31+720 = 40400.
      int hash = this.width;
      return hash * 31 + this.height;
   }

   @Override
   public String toString() {
      return "Size(width=" + this.width + ", height=" + this.height + ")";
   }

   public Size2(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public final int getHeight() {
      return this.height;
   }

   public final int getWidth() {
      return this.width;
   }
}
