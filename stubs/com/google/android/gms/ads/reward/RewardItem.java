// Stand-in for Google Mobile Ads' RewardItem (the real library is not served): the app reads
// nothing from a reward, so it has no members.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
