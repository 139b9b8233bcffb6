/*
 * Base for date conditions that decide whether a Calendar moment matches.
 */
package mustang.timer;

import java.util.Calendar;

public abstract class Date{
  public abstract boolean contain(Calendar cal);
}
