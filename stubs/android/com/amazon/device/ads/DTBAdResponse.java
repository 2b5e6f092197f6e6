// Stand-in for Amazon's ad SDK (not served here): a bid that won; the stand-in never has one.
package com.amazon.device.ads;

import android.os.Bundle;

public interface DTBAdResponse {

    Bundle getRenderingBundle();
}
