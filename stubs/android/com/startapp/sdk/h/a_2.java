// Stand-in for the StartApp SDK's event listener h.a_2 (not served here): what a registered filter hands its events to.
package com.startapp.sdk.h;

import androidx.annotation.NonNull;

public interface a_2 {

    void a(@NonNull Object event);
}
