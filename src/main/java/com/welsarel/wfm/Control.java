/*
 * Turns one control row (ctl_* columns) into an object, and each non-empty ctl_act_* JSON string
 * into a nested action: data update, external call, mail, SMS or pre-form. A hasXxx check is true
 * only when that action was built and its ctl_act_*_used flag is set, so a stored action can be
 * switched off without deleting its JSON. setParent links the control into a Task under its id.
 * The action classes are inner classes, so their error logs read the enclosing control's id and
 * getParent(). They are built in the constructor, when that parent is still null.
 */
package com.welsarel.wfm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;

public class Control {

  public    String  id ;
  public    String  name;
  public    String  label; 
  public    String tag;
  public    String  pid;
  public    String  type; 
  public    String next_tas_id;
  public     boolean nosaved;
  public     boolean norequire; 
  public       boolean  continued; 
  public    boolean  confirm;
  public boolean docNoSave;  
  public    Task parent; 
  public    String  strDataUpdate;  
  public    String  strExeternal;  
  public    String  strMailSend;  
  public    String  strSmsSend;  
  public    String  strPreForm;
  
  public   DataUpdate  actDu;
  public   External  actEx;
  public   MailSend  actMs;
  public   SmsSend  actSs;
  public   PreForm  actPf;
  
  public  String  config;
  public  String  script;  
  public  boolean  pf_used;
  public  boolean  ex_used;
  public  boolean  du_used;
  public  boolean  ms_used;
  public  boolean  ss_used;



  public Control(RecordSet rs) {

       id    =rs.get("ctl_id");
       pid   =rs.get("ctl_tas_id");
       name  =rs.get("ctl_name");
       label =rs.get("ctl_label");
       tag   =rs.get("ctl_tag");
       // type is stored lower-cased, e.g. "Button" becomes "button".
       type =rs.get("ctl_type").toLowerCase();
       next_tas_id=rs.get("ctl_next_tas_id");
       nosaved =rs.getBoolean("ctl_nosaved");
       norequire =rs.getBoolean("ctl_norequire"); 
       continued =rs.getBoolean("ctl_continued"); 
       confirm =rs.getBoolean("ctl_confirm");
       docNoSave =rs.getBoolean("ctl_docno");  
       strDataUpdate =rs.get("ctl_act_dataupdate");
       strExeternal =rs.get("ctl_act_external");
       strMailSend =rs.get("ctl_act_mailsend");
       strSmsSend =rs.get("ctl_act_smssend");
       strPreForm =rs.get("ctl_act_preform");  
       pf_used =rs.getBoolean("ctl_act_pf_used");
       ex_used =rs.getBoolean("ctl_act_ex_used"); 
       du_used =rs.getBoolean("ctl_act_du_used"); 
       ms_used =rs.getBoolean("ctl_act_ms_used");
       ss_used =rs.getBoolean("ctl_act_ss_used");    
        
       config =rs.get("ctl_config");
       script =rs.get("ctl_script");   
       // An action object is built only for a non-empty string. An empty string leaves the field
       // null, which the matching hasXxx method treats as absent.
       if(!strDataUpdate.equals("")){
         actDu =   new DataUpdate(strDataUpdate);
       }
       if(!strExeternal.equals("")){
         actEx =  new External( strExeternal);
       }
        if(!strMailSend.equals("")){
          actMs =  new MailSend(strMailSend);
       }
       if(!strSmsSend.equals("")){
        actSs =  new SmsSend(strSmsSend);
       }
       if(!strPreForm.equals("")){
        actPf =  new PreForm(strPreForm);
       }

  }



 /**
  * Both conditions are needed: the action parsed from the row's JSON, and the row's used flag for
  * that action.
  */
 public  boolean  hasPreForm(){
    if(actPf!=null && pf_used){
       return true;
    }
   return false;
 }
  
  public  boolean hasDataUpdate(){

       if(actDu!=null && du_used){
        return true;
       }
   return false;
  }
  
  public boolean hasExternal(){
      if(actEx!=null && ex_used){
        return true;
      }
   
   return false;
  }
  public boolean hasMailSend(){
      if(actMs!=null && ms_used){
        return true;
      }
   
   return false;
  }
  public boolean   hasSmsSend(){
     if(actSs!=null && ss_used){
        return true;
      }
   
   return false;
  } 
  


  public Task getParent(){
   return parent;
  }
  
  /**
   * With a non-null task this also calls addControl, so the task can find the control by id.
   * Passing null only clears the link.
   */
  public void setParent(Task p){
   parent =p;
   if(p!=null){
    p.addControl(id, this );
   }
  }
  
  /**
   * Empty base type shared by DataUpdate, External, MailSend and SmsSend. PreForm does not extend
   * it.
   */
  public    class  Action{    
  }
  
  
  /**
   * Parsed ctl_act_dataupdate JSON: comma lists of column names for cur_emp, cur_date, cur_org and
   * cur_dept, plus a data array of field/value entries read by index.
   */
  public    class  DataUpdate extends Action{
     
     public  String[] curEmps;
     public  String[] curDates;
     public  String[] curOrgs;
     public  String[] curDepts;
     public  List     data;
    
    
     public  DataUpdate(String s){
     
        JSONObject o;
        String tmp;

        // Any exception ends parsing with nothing logged. Arrays assigned before it keep their
        // values and the rest stay null, so size() reports 0 if data was never reached.
        try{

            o =(JSONObject)JSONValue.parse(s);

            tmp  =o.getString("cur_emp");
            curEmps =  org.lorberen.util.StringUtil.getArray(tmp,',');
            curEmps = chgCols(curEmps);
            tmp  =o.getString("cur_date");
            curDates =  org.lorberen.util.StringUtil.getArray(tmp,',');
            curDates = chgCols(curDates);

            tmp  =o.getString("cur_org");
            curOrgs =  org.lorberen.util.StringUtil.getArray(tmp,',');
            curOrgs = chgCols(curOrgs);
            tmp  =o.getString("cur_dept");
            curDepts =  org.lorberen.util.StringUtil.getArray(tmp,',');
            curDepts = chgCols(curDepts);
            data =  o.getArray("data");

       }catch(Exception e){
       }

       return ;
     }

    /**
     * Rewrites each entry in place to the part after its first '/', lower-cased: "emp/EMP_ID"
     * becomes "emp_id". A '/' at position 0, or no '/' at all, leaves the entry unchanged and not
     * lower-cased. Returns the same array.
     */
    private String[] chgCols(String[] arr){

      int idx ;
       for(int i=0; i<arr.length; i++){
             idx =arr[i].indexOf('/');
             if(idx>0){
                  arr[i] =arr[i].substring(idx+1).toLowerCase();
             }
       }

       return arr;
    }
  

    public   int  size(){
        if(data==null){
           return 0;
        }
        return data.size();
    }

    /**
     * Returns "" when data is null, idx is past the end or the entry is null. Otherwise it returns
     * the entry's field name, shortened the same way as chgCols, e.g. "t/COL" gives "col".
     */
    public String  getField(int idx){
        JSONObject o;
           String s ;
           int i;

           if(data==null){
              return "";
           }
          if(idx>=size()){
             return "";
          }

          o =(JSONObject)data.get(idx);
          if(o==null){
            return "";
          }

          s =o.getString("field");
          i =s.indexOf('/');
          if(i>0){
            s= s.substring(i+1).toLowerCase();
          }
          return s;
    }
    
    public String  getValue(int idx){
           JSONObject o;
           if(data==null){
              return "";
           }
           if(idx>=size()){
             return "";
           }
           o =(JSONObject)data.get(idx);
           if(o==null){
             return "";
           }
           return o.getString("value");
    }
    
    /**
     * Reads the unforce flag of entry idx. It is false in the same out-of-range or missing cases
     * where getField returns "".
     */
    public boolean  unforce(int idx){
           JSONObject o;
           if(data==null){
              return false;
           }
           if(idx>=size()){
             return false;
           }
           o =(JSONObject)data.get(idx);
           if(o==null){
             return false;
           }
           return o.getBoolean("unforce");
    }    
 
  } 

  /**
   * Parsed ctl_act_external JSON: a main uri and params, three more numbered uri/params pairs, and
   * a charset.
   */
  public    class  External extends Action{
     public  String uri;
     public  String params;
     public  String charset;
     
     public  String uri1;
     public  String params1;

     public  String uri2;
     public  String params2;

     public  String uri3;
     public  String params3;

     public  HashMap config;

     /**
      * config keeps the whole parsed object, so keys beyond the named fields can still be read
      * from it. A parse error is logged and leaves the fields null.
      */
     public  External(String s){
     
        JSONObject o;

       try{
             o =(JSONObject)JSONValue.parse(s);
             config =o;
             uri =o.getString("uri");
             params =o.getString("params");
            
            uri1 =o.getString("uri1");
            params1 =o.getString("params1");   

            uri2 =o.getString("uri2");
            params2 =o.getString("params2");     

            uri3 =o.getString("uri3");
            params3 =o.getString("params3");

             charset =o.getString("charset");

       }catch(Exception e){
         Log.cfg.err(getParent()+"CTR:"+id+" External", e);
       }

     }
     
     /**
      * True only when a non-empty main uri was read. The numbered uris are not checked.
      */
     public boolean valid(){
       if(uri==null || uri.equals("")){
         return false;
       }  
        return true;
     }
     public boolean hasParams(){
       if(params==null || params.length()==0){
         return false;
       }

       return true;
     }
  } 
  /**
   * Parsed ctl_act_mailsend JSON with uri, params, charset, title and content ids, recipient and
   * content SQL, a message id and an sms_used flag.
   */
  public  class MailSend extends  Action{
    
    public  String uri;
    public  String params;
    public  String charset;
    public   HashMap config;
    public String title_id, content_id, sql_to, sql_content ;
    public  String msg_id;
    public boolean  sms_used =false;
    
     public  MailSend(String s){
          JSONObject o;
          try{
             o =(JSONObject)JSONValue.parse(s);
             config =o;
             uri =o.getString("uri");
             // When the JSON gives no usable uri, the built-in mail page is used, so valid() fails
             // only if parsing threw before this point.
             if(org.lorberen.util.StringUtil.invalid(uri)){
                uri ="/xefc/jsp/acts/sendMail.jsp";
             }
             params =o.getString("params");
             charset =o.getString("charset");
             title_id =o.getString("title_id");
             content_id =o.getString("content_id");
             sql_to =o.getString("sql_to");
             sql_content =o.getString("sql_content");
             msg_id =o.getString("msg_id");
              // sms_used starts false and is replaced here by the JSON value.
              sms_used =o.getBoolean("sms_used");
          }catch(Exception e){
             Log.cfg.err(getParent()+"CTR:"+id+" MailSend", e);
          }
     }
    
     public boolean valid(){
               if(uri==null || uri.equals("")){
                 return false;
               }

                return true;
     }

     public boolean hasParams(){

       if(params==null || params.length()==0){
         return false;
       }

       return true;
   }
  } 
  
  /**
   * Builds nothing from its argument, so hasSmsSend depends only on ctl_act_smssend being
   * non-empty and on ss_used.
   */
  public  class  SmsSend  extends Action{
     
     public SmsSend(String s){
     
    }
  }
  
  
  /**
   * Parsed ctl_act_preform JSON: type, title, uri, script, message, width and height, window mode,
   * a require-check flag and the entries of its fields array.
   */
  public class PreForm{
  
      public    String  type;
      public    String  title;
      public    String  uri;
      public    String  gmsg;
      public    String  script;
      public    int     w,  h;
      public    boolean  checkRequire;
      public    boolean  win_mode;
      public    List  fields;
      public    HashMap  config;
    
      public PreForm(String s){
      
       
      // fields is created before any parsing, so it is an empty list, never null, even when s is
      // invalid or parsing fails. config stays null when s is not valid.
      fields =new ArrayList();

      config =null;
      try{
        if(!org.lorberen.util.StringUtil.valid(s)){         
           return ;
        }
           
          JSONObject o =(JSONObject)JSONValue.parse(s);
          config =o;
          type =o.getString("type");
          title =o.getString("title");
          uri =o.getString("uri");
          
          script =o.getString("script");
          gmsg =o.getString("gmsg");
          w    =o.getInt("w");
          h    =o.getInt("h");
          win_mode =o.getBoolean("win_mode");
          checkRequire =o.getBoolean("chk_require");
          
          JSONArray arr =o.getArray("fields");         
          // The arr!=null test lets JSON without a fields array yield an empty list. Each element
          // is cast to an object and turned into a Field.
          for(int i=0; arr!=null && i< arr.size(); i++){
             JSONObject f=(JSONObject)arr.get(i);
             fields.add(new Field(f));
          }
      }catch(Exception e){
         Log.cfg.err(getParent()+"CTR:"+id+" Preform", e);
      }
      
    }
    
    public boolean hasUri(){
    
      if(uri!=null && !uri.equals("") ){
         return true;
      }
      
      return false;
    }
  }
  
  
  /**
   * One pre-form input field: id, label, UI type, size, maximum length and whether it is required.
   */
  public class  Field{
    
    public String  id;
    public String  label;
    public String  uitype;
    public int     w, h;
    public int     maxlen; 
    public boolean require;

    public Field(JSONObject o){
      id =o.getString("id");
      label =o.getString("label");
      uitype =o.getString("uitype");
      w = o.getInt("w");
      h= o.getInt("h");
      maxlen =o.getInt("maxlen");
      require =o.getBoolean("require");
    }   
  }
  
}
