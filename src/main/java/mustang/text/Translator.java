/*
 * Resolves text keys to strings through a chain of translators and fills numbered placeholders
 * with given values. The static trans methods delegate to one shared instance, which configure
 * replaces with the caller. The base lookup reads JVM system properties, and a miss walks up the
 * parent chain. If nothing is found, the key itself is returned unchanged and no placeholders are
 * filled. Each placeholder is prefix, then a one-based index, then suffix, so with the defaults
 * the first value replaces %$1%.
 */
package mustang.text;

public class Translator{
  /**
   * Shared instance used by every static trans method; it starts with no parent, so it only sees
   * system properties.
   */
  protected static Translator translator=new Translator(null);

  /** 缺省变量占位符前缀 */
  public static final String VARIABLE_PREFIX="%$";
  /** 缺省变量占位符后缀 */
  public static final String VARIABLE_SUFFIX="%";
  // --------------------------------------------------------------------------
  /** 取翻译器实例 */
  public static Translator getInstance(){
    return translator;
  }

  /** 翻译文本 */
  public static String trans(String key){
    return translator.translate(key);
  }

  /** 翻译文本 */
  public static String trans(String key,String v1){
    return translator.translate(key,v1);
  }

  /** 翻译文本 */
  public static String trans(String key,String v1,String v2){
    return translator.translate(key,v1,v2);
  }

  /** 翻译文本 */
  public static String trans(String key,String v1,String v2,String v3){
    return translator.translate(key,v1,v2,v3);
  }

  /** 翻译文本 */
  public static String trans(String key,String[] v){
    return translator.translate(key,v);
  }

  // --------------------------------------------------------------------------
  // 父翻译器
  Translator parent;
  // 变量占位符前缀
  String variablePrefix;
  // 变量占位符后缀
  String variableSuffix;

  /** 构建翻译器 */
  public Translator(Translator parent){
    this.parent=parent;
    this.variablePrefix=VARIABLE_PREFIX;
    this.variableSuffix=VARIABLE_SUFFIX;
  }

  /** 返回父翻译器 */
  public Translator getParent(){
    return parent;
  }

  /** 返回变量占位符前缀 */
  public String getVariablePrefix(){
    return this.variablePrefix;
  }

  /** 设置变量占位符前缀 */
  public void setVariablePrefix(String prefix){
    this.variablePrefix=prefix;
  }

  /** 返回变量占位符后缀 */
  public String getVariableSubfix(){
    return this.variableSuffix;
  }

  /** 设置变量占位符后缀 */
  public void setVariableSuffix(String suffix){
    this.variableSuffix=suffix;
  }

  /** 取文本 */
  public String getText(String key){
    return System.getProperty(key);
  }

  /** 加文本 */
  public void addText(String key,String value){}

  /** 删除文本 */
  public String removeText(String key){return null;}

  /** 配置为当前翻译器 */
  public void configure(){
    // Replaces the shared instance, so later static trans calls use this translator and its parent
    // chain.
    translator=this;
  }
  
  /** 翻译指定文本 */
  public String translateText(String key){
    String r=getText(key);
    // Recurses upward and returns null only when no translator in the chain has the key.
    return r==null?(parent==null?null:parent.translateText(key)):r;
  }
  
  /** 翻译文本 */
  public String translate(String key){
    String r=translateText(key);
    return r==null?key:r;
  }

  /** 翻译文本 */
  public String translate(String key,String v1){
    String r=translateText(key);
    if(r!=null){
      // Only found text is filled; a missing key comes back as the key itself, with no
      // replacement.
      r=TextKit.replaceAll(r,variablePrefix+1+variableSuffix,v1);
      key=r;
    }
    return key;
  }

  /** 翻译文本 */
  public String translate(String key,String v1,String v2){
    String r=translateText(key);
    if(r!=null){
      r=TextKit.replaceAll(r,variablePrefix+1+variableSuffix,v1);
      // Replacements run in order: text "Hi %$1%, %$2%" with v1 "A" and v2 "B" gives "Hi A, B". If
      // v1 itself contains %$2%, that inserted text is replaced as well.
      r=TextKit.replaceAll(r,variablePrefix+2+variableSuffix,v2);
      key=r;
    }
    return key;
  }

  /** 翻译文本 */
  public String translate(String key,String v1,String v2,String v3){
    String r=translateText(key);
    if(r!=null){
      r=TextKit.replaceAll(r,variablePrefix+1+variableSuffix,v1);
      r=TextKit.replaceAll(r,variablePrefix+2+variableSuffix,v2);
      r=TextKit.replaceAll(r,variablePrefix+3+variableSuffix,v3);
      key=r;
    }
    return key;
  }

  /** 翻译文本 */
  public String translate(String key,String[] v){
    String r=translateText(key);
    if(r!=null){
      // A null array returns the found text with its placeholders left as they are.
      if(v==null)key=r;
      else{
        for(int i=0;i<v.length;i++){
          // Index i fills placeholder i+1, so v[0] fills %$1% and v[2] fills %$3%. Placeholders
          // beyond the array length stay in the text. %$1% does not match inside %$10%, because
          // the suffix must follow the 1.
          r=TextKit.replaceAll(r,variablePrefix+(i+1)+variableSuffix,v[i]);
        }
        key=r;
      }
    }
    return key;
  }
}
