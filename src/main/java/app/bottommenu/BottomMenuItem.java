/*
 * Serializable base type for bottom menu entries; every subclass shown calls its public
 * constructor with a null marker.
 */
package app.bottommenu;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BottomMenuItem implements Serializable {
      private BottomMenuItem() {
      }

      public BottomMenuItem(DefaultConstructorMarker marker) {
          this();
      }
}
