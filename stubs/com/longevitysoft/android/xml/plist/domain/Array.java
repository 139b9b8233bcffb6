// Stand-in for the longevitysoft plist library (not on Maven Central): a plist <array>.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;

public class Array extends ArrayList<Object>
{
}
