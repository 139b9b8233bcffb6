/*
 * Matches a Calendar when one chosen field falls within an inclusive start..end range. type holds
 * a Calendar field constant; only the fields listed in contain are supported, and any other type
 * never matches.
 */
package mustang.timer;

import java.util.Calendar;

public class LimitDate extends Date{
  /**
   * Calendar field constant, such as Calendar.HOUR_OF_DAY, that selects which value contain
   * compares.
   */
  int type;
  int start;
  int end;

  public int getType(){
    return type;
  }

  public void setType(int type){
    this.type=type;
  }

  public int getStart(){
    return start;
  }

  public void setStart(int start){
    this.start=start;
  }

  public int getEnd(){
    return end;
  }

  public void setEnd(int end){
    this.end=end;
  }

  public boolean contain(Calendar cal){
    boolean r=false;
    int value;
    switch(type){
      case Calendar.YEAR:
        value=cal.get(Calendar.YEAR);
        break;
      case Calendar.MONTH:
        value=cal.get(Calendar.MONTH);
        break;
      case Calendar.WEEK_OF_YEAR:
        value=cal.get(Calendar.WEEK_OF_YEAR);
        break;
      case Calendar.WEEK_OF_MONTH:
        value=cal.get(Calendar.WEEK_OF_MONTH);
        break;
      case Calendar.DATE:
        value=cal.get(Calendar.DATE);
        break;
      case Calendar.DAY_OF_YEAR:
        value=cal.get(Calendar.DAY_OF_YEAR);
        break;
      case Calendar.DAY_OF_WEEK:
        value=cal.get(Calendar.DAY_OF_WEEK);
        break;
      case Calendar.DAY_OF_WEEK_IN_MONTH:
        value=cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        break;
      case Calendar.HOUR_OF_DAY:
        value=cal.get(Calendar.HOUR_OF_DAY);
        break;
      case Calendar.MINUTE:
        value=cal.get(Calendar.MINUTE);
        break;
      case Calendar.SECOND:
        value=cal.get(Calendar.SECOND);
        break;
      // An unsupported type returns false rather than throwing.
      default:return r;
    }
    // Both ends are inclusive: HOUR_OF_DAY with start 9 and end 17 matches 9:00 through 17:59.
    // Calendar.MONTH is zero-based, so January is 0. A start above end never matches.
    if(value>=start&&value<=end)r=true;
    return r;
  }
}
