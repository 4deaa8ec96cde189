/*
 * Stores a VersionedParcelable in a Bundle by wrapping it in a ParcelImpl inside a nested Bundle
 * under KEY_OBJECT, and reads it back by reversing those steps. putVersionedParcelable and
 * getVersionedParcelable work as a pair, since the reader expects exactly that nested layout.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;
import androidx.versionedparcelable.VersionedParcelable;

/**
 * Utility methods for handling parcelable objects wrapping inside bundles.
 */
public class ParcelableBundles {
  private static final String KEY_OBJECT = "a";

  @SuppressWarnings("unchecked")
  public static <T extends VersionedParcelable> T unwrapParcel(Parcelable parcelable) {
    if (parcelable instanceof ParcelImpl) {
      return (T) ((ParcelImpl) parcelable).getVersionedParcel();
    }
    throw new IllegalArgumentException("Invalid parcel");
  }

  @SuppressWarnings("unchecked")
  public static <T extends VersionedParcelable> T getVersionedParcelable(Bundle bundle, String key) {
    try {
      // Get raw bundle mapped to this key
      Bundle bundleForKey = (Bundle) bundle.getParcelable(key);
      if (bundleForKey == null) {
        // no object
        return null;
      }
      // Just to ensure proper class loader installed
      bundleForKey.setClassLoader(ParcelableBundles.class.getClassLoader());
      Parcelable parcelable = bundleForKey.getParcelable(KEY_OBJECT);
      return (T) unwrapParcel(parcelable);
    } catch (RuntimeException ex) {
      return null;
    }
  }

  public static void putVersionedParcelable(Bundle bundle, String key, VersionedParcelable versionedParcelable) {
    // A null value is skipped, which leaves any existing entry under key untouched rather than
    // clearing it.
    if (versionedParcelable == null) {
      return;
    }
    Bundle bundleForKey = new Bundle();
    bundleForKey.putParcelable(KEY_OBJECT, wrapParcelable(versionedParcelable));
    bundle.putParcelable(key, bundleForKey);
  }

  public static Parcelable wrapParcelable(VersionedParcelable versionedParcelable) {
    return new ParcelImpl(versionedParcelable);
  }
}
