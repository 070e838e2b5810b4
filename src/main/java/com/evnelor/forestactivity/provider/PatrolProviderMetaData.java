package com.evnelor.forestactivity.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 数据库元数据接口定义
 */
public class PatrolProviderMetaData
{
    /**
     * File name of the single SQLite database shared by all the tables described below.
     */
    public static final String DATABASE_NAME = "forest.db"; //数据库名
    /**
     * Schema version number paired with DATABASE_NAME; it is only a constant here and does nothing
     * by itself.
     */
    public static final int DATABASE_VERSION = 2; // 数据库版本
    /**
     * Every nested table class declares its own AUTHORITY, which hides this one inside that class,
     * so none of the URIs below are built from this value.
     */
    public static final String AUTHORITY = "com.evnelor.forestactivity.Provider"; //内容提供器的名字

    // 不允许其他人实例化本类
    private PatrolProviderMetaData() {}

    /*
     * 定义表META-Data的内部类
     * Note: 每个内部静态类为一个表,需要用不用的表,需复制本代码段进行扩展
     */
     /*
     迎宾开展记录
     */
    public static final class QuickReplyTableMetaData implements BaseColumns
    {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String AUTHORITY = "com.evnelor.forestactivity.QuickReplyProvider";
        /**
         * AUTHORITY is declared above this line inside the class, so the simple name in the URIs
         * below binds to this nested value and not to the outer one.
         */
        public static final String TABLE_NAME = "quickreply";

        //1.定义内容URI为如下格式 ："content://内容器名字/表名",并定义其他URI,此为查询所有的URI
        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/" + TABLE_NAME);
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ AUTHORITY + "/" + TABLE_NAME+"/sync");
        //2.定义CONTENT_TYPE,因为内容器可以返回多行数据,因此MINME类型采用text/dir,text/item ,然后在vnd后面添加"and.android.cursor"
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.forestactivity.quickreply";
        /**
         * Android's convention is vnd.android.cursor.dir for a cursor of many rows and
         * vnd.android.cursor.item for one row; the subtype after the slash names the table.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.forestactivity.quickreply";

        //3.定义表内的KEY

        public static String CONTENT  = "content";
        /**
         * These keys are not final, so they are not constant variables: they are read at runtime,
         * can be reassigned, and cannot serve as switch case labels or be inlined by other
         * classes.
         */
        public static String STATUS = "status";



        //4.默认排序规则
        public static final String DEFAULT_SOTY_ORDER = "_id desc";
    }

    /**
     * CONTENT_URI below reads AUTHORITY before its declaration, which Java accepts only through
     * the qualified name ZuoBiaoTableMetaData.AUTHORITY; it gets the real string and not null only
     * because AUTHORITY is a final field set from a literal, so its value is inlined at compile
     * time.
     */
    public static final class ZuoBiaoTableMetaData implements BaseColumns
    {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String TABLE_NAME = "zuobiao";

        //1.定义内容URI为如下格式 ："content://内容器名字/表名",并定义其他URI,此为查询所有的URI
        public static final Uri CONTENT_URI = Uri.parse("content://"+ ZuoBiaoTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ ZuoBiaoTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");
        //2.定义CONTENT_TYPE,因为内容器可以返回多行数据,因此MINME类型采用text/dir,text/item ,然后在vnd后面添加"and.android.cursor"
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.forestactivity.quickreply";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.forestactivity.quickreply";

        //3.定义表内的KEY

        public static String LNG = "lng";
        /**
         * Stored under the column name lat; lng above is its pair.
         */
        public static String LAT = "lat";

        /**
         * Stored under the column name type.
         */
        public static String TYPE  = "type";
        /**
         * Stored under the column name dwtime.
         */
        public static String DWTIME = "dwtime";
        /**
         * Stored under the column name loginid.
         */
        public static String LOGINID = "loginid";

        //4.默认排序规则
        public static final String AUTHORITY = "com.evnelor.forestactivity.ZuoBiaoProvider";
        /**
         * Highest _id first; _id is the key column inherited from BaseColumns. This class and the
         * three before NoticeTableMetaData spell the constant DEFAULT_SOTY_ORDER, so callers must
         * use that spelling for them.
         */
        public static final String DEFAULT_SOTY_ORDER = "_id desc";
    }



    /*
     考勤表
     */
    public static final class ActionrecordsTableMetaData implements BaseColumns
    {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String TABLE_NAME = "actionrecords";

        //1.定义内容URI为如下格式 ："content://内容器名字/表名",并定义其他URI,此为查询所有的URI
        public static final Uri CONTENT_URI = Uri.parse("content://"+ ActionrecordsTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        /**
         * Uses the same qualified forward reference to AUTHORITY as the URI above; renaming
         * AUTHORITY or making it non-constant would change what both URIs contain.
         */
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ ActionrecordsTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");
        //2.定义CONTENT_TYPE,因为内容器可以返回多行数据,因此MINME类型采用text/dir,text/item ,然后在vnd后面添加"and.android.cursor"
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.actionrecords";
        /**
         * Single-row MIME type; its subtype is actionrecords, matching TABLE_NAME.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.actionrecords";

        //3.定义表内的KEY
        public static String ACTIONRECPRDSID  = "actionrecordsId";
        /**
         * Stored under the column name employeeName, the same string as
         * ContactTableMetaData.EMPLOYEENAME.
         */
        public static String EMPLOYEENAME  = "employeeName";
        /**
         * Stored under the column name contact.
         */
        public static String CONTACT = "contact";
        /**
         * Stored under the column name type.
         */
        public static String TYPE  = "type";
        /**
         * Stored under the column name subject.
         */
        public static String SUBJECT  = "subject";
        /**
         * Stored under the column name content.
         */
        public static String CONTENT  = "content";
        /**
         * Stored under the column name addTime.
         */
        public static String ADDTIME = "addTime";
        /**
         * Same column name, customerId, as CustomerTableMetaData.CUSTOMER_ID.
         */
        public static String CUSTOMERID = "customerId";

        //4.默认排序规则
        public static final String AUTHORITY = "com.evnelor.patrol.ActionrecordsPrivider";
        /**
         * Sorts by _id descending; spelled DEFAULT_SOTY_ORDER like the classes above.
         */
        public static final String DEFAULT_SOTY_ORDER = "_id desc";
    }

    /*
     联系人表
     */
    public static final class ContactTableMetaData implements BaseColumns
    {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String TABLE_NAME = "contact";

        //1.定义内容URI为如下格式 ："content://内容器名字/表名",并定义其他URI,此为查询所有的URI
        public static final Uri CONTENT_URI = Uri.parse("content://"+ ContactTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        /**
         * The /sync URI for the contact table, built from the forward-referenced authority
         * constant.
         */
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ ContactTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");
        //2.定义CONTENT_TYPE,因为内容器可以返回多行数据,因此MINME类型采用text/dir,text/item ,然后在vnd后面添加"and.android.cursor"
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.contact";
        /**
         * Single-row MIME type for the contact table.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.contact";

        //3.定义表内的KEY
        public static final String CONTACTID  = "contactId";
        /**
         * Stored under the column name employeeName.
         */
        public static final String EMPLOYEENAME  = "employeeName";
        /**
         * Stored under the column name realName, the same string EmployeeTableMetaData.REALNAME
         * uses.
         */
        public static final String REALNAME = "realName";
        /**
         * Despite the constant's spelling, its value is the column name customerId.
         */
        public static final String CUSTOMETID = "customerId";
        /**
         * Stored under the column name station.
         */
        public static final String STATION  = "station";
        /**
         * Stored under the column name phone.
         */
        public static final String PHONE  = "phone";
        /**
         * Stored under the column name remarks.
         */
        public static final String REMARKS  = "remarks";

        //4.默认排序规则
        public static final String AUTHORITY = "com.evnelor.patrol.ContactProvider";
        /**
         * Highest _id first, under the DEFAULT_SOTY_ORDER spelling.
         */
        public static final String DEFAULT_SOTY_ORDER = "_id desc";
    }

    /**
     * Shared sync bookkeeping: three column names plus the integer codes written into the
     * sync_flag column. A table class that implements this interface exposes these as its own
     * members, for example NoticeTableMetaData.SYNC_FLAG. Any two implemented interfaces must not
     * define the same field name, or unqualified uses in the class become ambiguous and fail to
     * compile.
     */
    public static interface _sync_flag
    {
        /**同步id字段名*/
        public static final String SYNC_ID = "sync_id";
        /**操作时间字段名*/
        public static final String CHANGE_TIME = "change_time";
        /**是否已被同步字段名*/
        public static final String SYNC_FLAG = "sync_flag";
        /** 删除失败 */
        public static final int DEL_FAIL = 0;
        /** 待上传 */
        public static final int WAIT_UPLOAD = 1;
        /**
         * Code 2 carries no comment, so its meaning follows only from how callers use it.
         */
        public static final int DEL = 2;
        /** 已上传 */
        public static final int OK = 3;
        /** 直接同步(即不做点对点上传,直接整表同步) */
        public static final int DIRECT_SYNC = 4;
        /**
         * 0xff is 255. It lies well outside the 0 to 4 range of the other codes, while DEL_FAIL
         * still shares the value 0.
         */
        public static final int FAIL = 0xff;
    }

    /*
     *公告表
     */
    public static final class NoticeTableMetaData implements BaseColumns, _sync_flag
    {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String TABLE_NAME = "notice";

        //1.定义内容URI为如下格式 ："content://内容器名字/表名",并定义其他URI,此为查询所有的URI
        public static final Uri CONTENT_URI = Uri.parse("content://"+ NoticeTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        /**
         * The /sync URI; like CONTENT_URI it relies on AUTHORITY being a compile-time constant.
         */
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ NoticeTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");
        //2.定义CONTENT_TYPE,因为内容器可以返回多行数据,因此MINME类型采用text/dir,text/item ,然后在vnd后面添加"and.android.cursor"
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.notice";
        /**
         * Single-row MIME type for the notice table.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.notice";

        //3.定义表内的KEY
        public static final String ACCOUNT_NAME = "realName";
        /**
         * Stored under the column name time. ACCOUNT_NAME just above is stored under the column
         * name realName, not account_name.
         */
        public static final String TIME = "time";
        public static final String CONTENT = "content";
        //4.默认排序规则
        public static final String AUTHORITY = "com.evnelor.patrol.NoticeProvider";
        /**
         * From this class on the constant is spelled DEFAULT_SORT_ORDER; it orders by _id
         * descending.
         */
        public static final String DEFAULT_SORT_ORDER = "_id desc";
    }

    /*
     *员工表
     */
    public static final class EmployeeTableMetaData implements BaseColumns
    {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String TABLE_NAME = "employee";

        //1.定义内容URI为如下格式 ："content://内容器名字/表名",并定义其他URI,此为查询所有的URI
        public static final Uri CONTENT_URI = Uri.parse("content://"+ EmployeeTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        /**
         * The /sync URI for the employee table.
         */
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ EmployeeTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");
        //2.定义CONTENT_TYPE,因为内容器可以返回多行数据,因此MINME类型采用text/dir,text/item ,然后在vnd后面添加"and.android.cursor"
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.employee";
        /**
         * Single-row MIME type for the employee table.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.employee";

        //3.定义表内的KEY
        public static final String EMPLOYEEID = "employeeId";
        /**
         * Stored under the column name realName.
         */
        public static final String REALNAME = "realName";
        /**
         * Stored under the column name phone.
         */
        public static final String PHONE = "phone";
        /**
         * Stored under the column name sex.
         */
        public static final String SEX = "sex";
        /**
         * Stored under the column name idCard.
         */
        public static final String IDCARD = "idCard";
        /**
         * Stored under the column name qq.
         */
        public static final String QQ = "qq";
        /**
         * Stored under the column name email.
         */
        public static final String EMAIL = "email";
        /**
         * Stored under the column name departmentName.
         */
        public static final String DEPARTMENTNAME = "departmentName";
        //4.默认排序规则
        public static final String AUTHORITY = "com.evnelor.patrol.EmployeeProvider";
        /**
         * Highest _id first.
         */
        public static final String DEFAULT_SORT_ORDER = "_id desc";
    }
    /*
     *客户表
     */
    public static final class CustomerTableMetaData implements BaseColumns
    {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String TABLE_NAME = "customer";

        //1.定义内容URI为如下格式 ："content://内容器名字/表名",并定义其他URI,此为查询所有的URI
        public static final Uri CONTENT_URI = Uri.parse("content://"+ CustomerTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        /**
         * The /sync URI for the customer table.
         */
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ CustomerTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");
        //2.定义CONTENT_TYPE,因为内容器可以返回多行数据,因此MINME类型采用text/dir,text/item ,然后在vnd后面添加"and.android.cursor"
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.customer";
        /**
         * Single-row MIME type for the customer table.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.customer";

        //3.定义表内的KEY
        public static final String CUSTOMER_ID = "customerId";
        /**
         * Stored under the column name customerName, the same string initdata.CUSTOMER_NAME uses.
         */
        public static final String CUSTOMER_NAME = "customerName";
        /**
         * Same string as Field_Location.LATITUDE, but declared here because this class does not
         * implement that interface.
         */
        public static final String LATITUDE = "latitude";
        /**
         * Same string as Field_Location.LONGITUDE, declared directly for the same reason.
         */
        public static final String LONGITUDE = "longitude";
        /**
         * Stored under the column name range.
         */
        public static final String RANGE = "range";
        /**
         * Stored under the column name phone.
         */
        public static final String PHONE = "phone";
        /**
         * Same column name, agentId, as AgentTableMetaData.AGENTID.
         */
        public static final String AGENTID = "agentId";
        /**
         * Stored under the column name address.
         */
        public static final String ADDRESS = "address";
        /**
         * Stored under the column name contactPerson.
         */
        public static final String CONTACTPERSON = "contactPerson";
        /**
         * Same column name, categoryId, as CataoryTableMetaData.CATEGORYID.
         */
        public static final String CATEGORYID = "categoryId";

        //4.默认排序规则
        public static final String AUTHORITY = "com.evnelor.patrol.CustomerProvider";
        /**
         * Highest _id first.
         */
        public static final String DEFAULT_SORT_ORDER = "_id desc";
    }
    /*
    *经纬表
    */
    public static interface Field_Location {
        /**
         * Location keys shared by the tables that implement this interface (ReLog, Log, Idea,
         * Product, Exec and Texttable); each of those classes sees LONGITUDE, LATITUDE and ADDR as
         * its own members.
         */
        public static final String LONGITUDE="longitude";
        /**
         * Stored under the column name latitude.
         */
        public static final String LATITUDE="latitude";
        /**
         * Stored under the column name addr.
         */
        public static final String ADDR="addr";
    };
    /**
     * Combines BaseColumns, the location keys and the sync keys, so this table's constants include
     * _id, longitude, latitude, addr, sync_id, change_time, sync_flag and the sync state codes.
     */
    public static final class ReLogTableMetaData implements BaseColumns, Field_Location, _sync_flag
    {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String TABLE_NAME = "relog";

        //1.定义内容URI为如下格式 ："content://内容器名字/表名",并定义其他URI,此为查询所有的URI
        public static final Uri CONTENT_URI = Uri.parse("content://"+ ReLogTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ ReLogTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");
        //2.定义CONTENT_TYPE,因为内容器可以返回多行数据,因此MINME类型采用text/dir,text/item ,然后在vnd后面添加"and.android.cursor"
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.relog";
        /**
         * Single-row MIME type for the relog table.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.relog";

        //3.定义表内的KEY
        public static final String CONTENT = "content";
        /**
         * Unlike the Log and Idea tables, here WORK_DAY names the column time, not work_day.
         */
        public static final String WORK_DAY = "time";

        /**
         * Stored under the column name realName.
         */
        public static final String REALNAME = "realName";
        //4.默认排序规则
        public static final String AUTHORITY = "com.evnelor.patrol.ReLogProvider";
        /**
         * Orders by time, newest first, and breaks ties by _id ascending, since no direction after
         * _id means ASC. Rows with times 10 and 20 and ids 5 and 3 at time 20 come out as (20,3),
         * (20,5), (10,…).
         */
        public static final String DEFAULT_SORT_ORDER = "time desc, _id";
    }
    /**
     * Has the same shape as ReLogTableMetaData, with location and sync keys, but uses its own
     * table and authority.
     */
    public static final class LogTableMetaData implements BaseColumns, Field_Location, _sync_flag
    {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String TABLE_NAME = "log";

        //1.定义内容URI为如下格式 ："content://内容器名字/表名",并定义其他URI,此为查询所有的URI
        public static final Uri CONTENT_URI = Uri.parse("content://"+ LogTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        /**
         * The /sync URI for the log table.
         */
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ LogTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");
        //2.定义CONTENT_TYPE,因为内容器可以返回多行数据,因此MINME类型采用text/dir,text/item ,然后在vnd后面添加"and.android.cursor"
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.log";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.log";

        //3.定义表内的KEY
        public static final String CONTENT = "content";
        /**
         * Stored under the column name work_day; the default order below sorts on it.
         */
        public static final String WORK_DAY = "work_day";
        //4.默认排序规则
        public static final String AUTHORITY = "com.evnelor.patrol.LogProvider";
        /**
         * Newest work_day first, ties broken by ascending _id.
         */
        public static final String DEFAULT_SORT_ORDER = "work_day desc, _id";
    }

    /*
     *idea灵感表
     */
    public static final class IdeaTableMetaData implements BaseColumns, Field_Location, _sync_flag
    {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String TABLE_NAME = "idea";

        //1.定义内容URI为如下格式 ："content://内容器名字/表名",并定义其他URI,此为查询所有的URI
        public static final Uri CONTENT_URI = Uri.parse("content://"+ IdeaTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        /**
         * The /sync URI for the idea table.
         */
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ IdeaTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");
        //2.定义CONTENT_TYPE,因为内容器可以返回多行数据,因此MINME类型采用text/dir,text/item ,然后在vnd后面添加"and.android.cursor"
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.idea";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.idea";

        //3.定义表内的KEY
        public static final String CONTENT = "content";
        /**
         * Stored under the column name work_day, the same string LogTableMetaData.WORK_DAY uses.
         */
        public static final String WORK_DAY = "work_day";
        /**
         * Stored under the column name savetype.
         */
        public static final String SAVETYPE = "savetype";
        /**
         * The constant is LOGID but the column name is worklogId.
         */
        public static final String LOGID = "worklogId";

        //4.默认排序规则
        public static final String AUTHORITY = "com.evnelor.patrol.IdeaProvider";
        /**
         * Newest work_day first, then ascending _id, the same rule as the log table.
         */
        public static final String DEFAULT_SORT_ORDER = "work_day desc, _id";
    }
    /*
     *产品表
     */
    public static final class ProductTableMetaData implements BaseColumns, Field_Location, _sync_flag,Produce_flag
    {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String TABLE_NAME = "product";

        //1.定义内容URI为如下格式 ："content://内容器名字/表名",并定义其他URI,此为查询所有的URI
        public static final Uri CONTENT_URI = Uri.parse("content://"+ ProductTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        /**
         * The class gets its product columns (goodsId, goodsName and others) from Produce_flag,
         * and its location and sync keys from the other two interfaces; it declares only CONTENT
         * itself.
         */
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ ProductTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");
        //2.定义CONTENT_TYPE,因为内容器可以返回多行数据,因此MINME类型采用text/dir,text/item ,然后在vnd后面添加"and.android.cursor"
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.product";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.product";

        //3.定义表内的KEY
        public static final String CONTENT = "content";

        //4.默认排序规则
        public static final String AUTHORITY = "com.evnelor.patrol.ProductProvider";
        /**
         * Highest _id first.
         */
        public static final String DEFAULT_SORT_ORDER = "_id desc";
    }
    //流向登记产品
    public static interface  Produce_flag {
        /**
         * The constant is GOODID with value goodsId; ProStockOrderTableMetaData spells its
         * constant for the same column name GOODSID.
         */
        public static final String GOODID="goodsId";
        /**
         * Stored under the column name goodsName.
         */
        public static final String GOODSNAME="goodsName";
        /**
         * Stored under the column name storage.
         */
        public static final String STORAGE="storage";
        /**
         * Stored under the column name sales.
         */
        public static final String SALES="sales";
        /**
         * Stored under the column name bill.
         */
        public static final String BILL="bill";
        /**
         * Stored under the column name specifications.
         */
        public static final String SPECIFICATIONS="specifications";
        /**
         * Same column name, customerId, as initdata.CUSTOMER_ID, but the two constants have
         * different names, so a class implementing both interfaces sees no clash.
         */
        public static final String CUSTOMERID="customerId";
    };
    /*
 *订单表
 */
    public static final class OldOrderTableMetaData implements BaseColumns, initdata, Produce_flag {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String TABLE_NAME = "oldorder";

        //1.定义内容URI为如下格式 ："content://内容器名字/表名",并定义其他URI,此为查询所有的URI
        public static final Uri CONTENT_URI = Uri.parse("content://"+ OldOrderTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        /**
         * The /sync URI for the oldorder table.
         */
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ OldOrderTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");
        //2.定义CONTENT_TYPE,因为内容器可以返回多行数据,因此MINME类型采用text/dir,text/item ,然后在vnd后面添加"and.android.cursor"
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.oldorder";
        /**
         * Single-row MIME type for the oldorder table.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.oldorder";

        //3.定义表内的KEY
        public static final String ORDERID = "orderId";
        /**
         * Stored under the column name ordertime.
         */
        public static final String ORDERTIME = "ordertime";
        /**
         * Declaring SPECIFICATIONS here hides the one inherited from Produce_flag. Both hold the
         * same string, so OldOrderTableMetaData.SPECIFICATIONS resolves without ambiguity.
         */
        public static final String SPECIFICATIONS = "specifications";


        //4.默认排序规则
        public static final String AUTHORITY = "com.evnelor.patrol.OldOrderProvider";
        /**
         * Highest _id first.
         */
        public static final String DEFAULT_SORT_ORDER = "_id desc";
    }
    /*
    *历史订单
     */
    public interface ProStockOrder {
        /**
         * Interface fields are implicitly public static final, so each key here is a constant even
         * without those modifiers.
         */
        final String SN  = "sn";
        /**
         * Stored under the column name create_time.
         */
        final String CREATETIME = "create_time";
        /**
         * Same column name, canton_fdn, as FileTableMetaData.CANTON_FDN.
         */
        final String CANTON_FDN="canton_fdn";
        /**
         * Stored under the column name stock.
         */
        final String STOCK = "stock";
        /**
         * Stored under the column name sell.
         */
        final String SELL = "sell";
        /**
         * Stored under the column name orders, in the plural.
         */
        final String ORDER = "orders";
        /**
         * Same string as _sync_flag.SYNC_ID.
         */
        final String SYNCID = "sync_id";
    }
    /**
     * Declares its URIs before both AUTHORITY and TABLE_NAME, so both are reached through
     * qualified names. This works only while both stay final fields set from literals.
     */
    public static final class ProStockOrderTableMetaData implements BaseColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://"+ ProStockOrderTableMetaData.AUTHORITY + "/" + ProStockOrderTableMetaData.TABLE_NAME);
        /**
         * The same URI with /sync appended.
         */
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ ProStockOrderTableMetaData.AUTHORITY + "/" + ProStockOrderTableMetaData.TABLE_NAME+"/sync");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.prostockorder";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.prostockorder";
        /**
         * Stored under the table name prostockorder, which matches the MIME subtypes above.
         */
        public static final String TABLE_NAME = "prostockorder";
        public static final String AUTHORITY = "com.evnelor.patrol.ProSOrderProvider";
        /**
         * Highest _id first.
         */
        public static final String DEFAULT_SORT_ORDER = "_id desc";
        /**
         * Stored under the column name goodsId.
         */
        public static final String GOODSID = "goodsId";
        /**
         * Stored under the column name storage.
         */
        public static final String STORAGE = "storage";
        /**
         * Stored under the column name sales.
         */
        public static final String SALES  = "sales";
        /**
         * Stored under the column name bill.
         */
        public static final String BILL  = "bill";
        /**
         * Stored under the column name content.
         */
        public static final String CONTENT  = "content";
        /**
         * Stored under the column name customerId.
         */
        public static final String CUSTOMERID= "customerId";

    }
    /*
  *补单表
  */
    public static final class UpExecTableMateData implements BaseColumns{
        /**
         * Declared before the URIs, so they can use the simple name AUTHORITY. TABLE_NAME comes
         * later and needs the qualified form.
         */
        public static final String AUTHORITY = "com.evnelor.patrol.UpExecProvider";
        /**
         * Highest _id first.
         */
        public static final String DEFAULT_SORT_ORDER = "_id desc";
        /**
         * Stored under the column name check_projectId, the same string as
         * CheckTableMetaData.CHECKPROJECTID and ExecTableMetaData.CHECKPROJECTID.
         */
        public static final String CHECKPROJECTID = "check_projectId";
        /**
         * Stored under the column name content.
         */
        public static  final  String CONTENT  = "content";
        /**
         * Stored under the column name score.
         */
        public static final String SCORE  = "score";
        /**
         * Gets the table name through the qualified UpExecTableMateData.TABLE_NAME, which is
         * inlined as upexec.
         */
        public static  final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY +"/"+UpExecTableMateData.TABLE_NAME);
        /**
         * The same URI with /sync appended.
         */
        public static  final Uri CONTENT_SYNC_URI = Uri.parse("content://"+AUTHORITY +"/"+UpExecTableMateData.TABLE_NAME+"/sync");
        /**
         * Single-row MIME type for the upexec table.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.upexec";
        /**
         * Stored under the table name upexec, which the two URIs above depend on.
         */
        public static final String TABLE_NAME = "upexec";
        /**
         * Stored under the column name customerId.
         */
        public static final String CUSTOMERID = "customerId";
        /**
         * Stored under the column name filepath.
         */
        public static final String FILEPATH  = "filepath";
        /**
         * Many-row MIME type for the upexec table.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.upexec";
    }
    //表字段名
    public static interface Field_Plan {
        /**
         * The constant is START_TIME with value begintime, a different column from STARTTIME
         * below. PlanTableMetaData sorts on begintime.
         */
        public static final String START_TIME="begintime";
        /**
         * Stored under the column name customerId.
         */
        public static final String CUSTOMER_ID="customerId";
        /**
         * Stored under the column name goodtype.
         */
        public static final String GOODTYPE="goodtype";
        /**
         * Stored under the column name shopName.
         */
        public static final String SHOPNAME="shopName";
        /**
         * Stored under the column name xstype.
         */
        public static final String XSTYPE="xstype";
        /**
         * Stored under the column name status.
         */
        public static final String STATUS="status";
        /**
         * Stored under the column name punctualId.
         */
        public static final String PUNCTUALID="punctualId";
        /**
         * Stored under the column name tijiaotype.
         */
        public static final String TIJIAOTYPE="tijiaotype";
        /**
         * Stored under the column name planid.
         */
        public static final String PLANID="planid";
        /**
         * Stored under the column name starttime, distinct from begintime above.
         */
        public static final String STARTTIME = "starttime";
        /**
         * Stored under the column name endtime.
         */
        public static final String ENDTIME = "endtime";
    };
    /**
     * Customer keys shared by OldOrderTableMetaData and CataoryTableMetaData through
     * implementation.
     */
    public static interface initdata {
        /**
         * Stored under the column name customerName.
         */
        public static final String CUSTOMER_NAME="customerName";
        /**
         * Stored under the column name customerId.
         */
        public static final String CUSTOMER_ID="customerId";
    };
    /**
     * Besides the usual table URIs, this class defines ASSOC_URI, a second path under the same
     * authority that does not name a table.
     */
    public static final class DataTableMetaData implements BaseColumns, _sync_flag
    {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String TABLE_NAME = "work_data";

        //1.定义内容URI为如下格式 ："content://内容器名字/表名",并定义其他URI
        public static final Uri CONTENT_URI = Uri.parse("content://"+ DataTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        public static final Uri ASSOC_URI = Uri.parse("content://"+ DataTableMetaData.AUTHORITY + "/" + DataTableMetaData.ASSOC_EXEC);
        /**
         * The /sync URI for the work_data table.
         */
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ DataTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");
        //2.定义CONTENT_TYPE,因为内容器可以返回多行数据,因此MINME类型采用text/dir,text/item ,然后在vnd后面添加"and.android.cursor"
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.data";
        /**
         * Single-row MIME type; its subtype is data, not work_data.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.data";

        //3.定义表内的KEY
        public static final String WORK_EXEC_ID = "work_exec_id";
        /**
         * Stored under the column name checkprojectId, with different casing from the
         * check_projectId used by other tables.
         */
        public static final String CHECK_PROJECTID = "checkprojectId";
        /**
         * Stored under the column name val.
         */
        public static final String VAL = "val";

        //4.默认排序规则, 5. AUTHORITY为内容提供器的名字
        public static final String DEFAULT_SORT_ORDER = "_id";
        /**
         * It is a compile-time constant, which is what lets the three URIs above reference it
         * before this line.
         */
        public static final String AUTHORITY = "com.evnelor.patrol.DataProvider";

        // extra 6.定义其他表名(非表名执行,只是用于定义对应的URI-->需要扩展的时候,将其加至-case-语句中即可
        public static final String ASSOC_EXEC = "work_data/assoc";
    }
    /**
     * Mirrors DataTableMetaData, with its own table, authority and assoc path.
     */
    public static final class FileTableMetaData implements BaseColumns, _sync_flag
    {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String TABLE_NAME = "work_file";

        //1.定义内容URI为如下格式 ："content://内容器名字/表名",并定义其他URI
        public static final Uri CONTENT_URI = Uri.parse("content://"+ FileTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        public static final Uri ASSOC_URI = Uri.parse("content://"+ FileTableMetaData.AUTHORITY + "/" + FileTableMetaData.ASSOC_EXEC);
        /**
         * The /sync URI for the work_file table.
         */
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ FileTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");
        //2.定义CONTENT_TYPE,因为内容器可以返回多行数据,因此MINME类型采用text/dir,text/item ,然后在vnd后面添加"and.android.cursor"
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.file";
        /**
         * Single-row MIME type for the file table.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.file";

        //3.定义表内的KEY
        public static final String WORK_EXEC_ID = "work_exec_id";
        /**
         * Stored under the column name canton_fdn.
         */
        public static final String CANTON_FDN = "canton_fdn";
        /**
         * Stored under the column name val.
         */
        public static final String VAL = "val";

        //4.默认排序规则, 5. AUTHORITY为内容提供器的名字
        public static final String DEFAULT_SORT_ORDER = "_id";
        /**
         * It is a compile-time constant, which is what lets the URIs above reference it before
         * this line.
         */
        public static final String AUTHORITY = "com.evnelor.patrol.FileProvider";

        // extra 6.定义其他表名(非表名执行,只是用于定义对应的URI-->需要扩展的时候,将其加至-case-语句中即可
        public static final String ASSOC_EXEC = "work_file/assoc";
    }
    /*
    *流向分类
    */
    public static final class CataoryTableMetaData implements BaseColumns,initdata{
        /**
         * Declared first, so the URIs can use the simple name AUTHORITY. TABLE_NAME still needs
         * the qualified form because it comes later.
         */
        public static final String AUTHORITY ="com.evnelor.patrol.CataoryProvider";
        /**
         * Highest _id first.
         */
        public static final String DEFAULT_SORT_ORDER = "_id desc";
        /**
         * Gets the table name through the qualified CataoryTableMetaData.TABLE_NAME, which is
         * inlined as cataory.
         */
        public static  final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY +"/"+CataoryTableMetaData.TABLE_NAME);
        /**
         * The same URI with /sync appended.
         */
        public static  final Uri CONTENT_SYNC_URI = Uri.parse("content://"+AUTHORITY +"/"+CataoryTableMetaData.TABLE_NAME+"/sync");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.cataory";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.cataory";
        /**
         * Stored under the table name cataory, which the MIME subtypes above share.
         */
        public static final String TABLE_NAME = "cataory";
        /**
         * Stored under the column name categoryName.
         */
        public static final String CATEGORYNAME = "categoryName";
        /**
         * Stored under the column name categoryId.
         */
        public static final String CATEGORYID = "categoryId";
    }
    /**
     * Every constant in this class is declared before use, so no forward references are needed. It
     * also inherits the sync keys.
     */
    public static final class CheckTableMetaData implements BaseColumns,_sync_flag{
        public static final String AUTHORITY ="com.evnelor.patrol.CheckProvider";
        public static final String DEFAULT_SORT_ORDER = "_id";
        public static final String TABLE_NAME = "dic_check";
        public static final String PROJECTNAME = "projectName";
        public static final String CHECKPROJECTID = "check_projectId";
        /**
         * The constant is TYPE but the column name is types, in the plural.
         */
        public static final String TYPE = "types";
        public static final String CUSTOMERID ="customerId";
        public static  final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY +"/"+TABLE_NAME);
        public static  final Uri CONTENT_SYNC_URI = Uri.parse("content://"+AUTHORITY +"/"+TABLE_NAME+"/sync");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.check";
        /**
         * Single-row MIME type; its subtype is check, not dic_check.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.check";

    }
    /*
   *客户类型
   */
    public static final class AgentTableMetaData implements BaseColumns{
        /**
         * All constants are declared before the URIs that read them.
         */
        public static final String AUTHORITY ="com.evnelor.patrol.AgentProvider";
        public static final String DEFAULT_SORT_ORDER = "_id desc";
        public static final String TABLE_NAME = "agent";
        /**
         * Stored under the column name agentName.
         */
        public static final String AGENTNAME ="agentName";
        /**
         * Stored under the column name agentId.
         */
        public static final String AGENTID ="agentId";
        /**
         * Stored under the column name phone.
         */
        public static final String PHONE="phone";
        public static  final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY +"/"+TABLE_NAME);
        public static  final Uri CONTENT_SYNC_URI = Uri.parse("content://"+AUTHORITY +"/"+TABLE_NAME+"/sync");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.agent";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.agent";

    }
    /*
    *计划
    */
    public static final class PlanTableMetaData implements BaseColumns, Field_Plan, _sync_flag
    {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String TABLE_NAME = "work_plan";

        //1.定义内容URI为如下格式 ："content://内容器名字/表名",并定义其他URI
        public static final Uri CONTENT_URI = Uri.parse("content://"+ PlanTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        /**
         * The /sync URI for the work_plan table. All the plan columns come from Field_Plan and the
         * sync keys from _sync_flag.
         */
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ PlanTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");
        //2.定义CONTENT_TYPE,因为内容器可以返回多行数据,因此MINME类型采用text/dir,text/item ,然后在vnd后面添加"and.android.cursor"
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.plan";
        /**
         * Single-row MIME type; its subtype is plan.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.plan";

        //3.定义表内的KEY
        //4.默认排序规则, 5. AUTHORITY为内容提供器的名字
        public static final String DEFAULT_SORT_ORDER = "begintime desc";
        /**
         * A compile-time constant, which the qualified forward references in the URIs above rely
         * on.
         */
        public static final String AUTHORITY = "com.evnelor.patrol.PlanProvider";
    }
    /*
    ·执行
    */
    public static final class ExecTableMetaData implements BaseColumns, Field_Location, Field_Plan, _sync_flag {
        /**
         * Stored under the table name work_exec. The class takes its location, plan and sync keys
         * from three interfaces; their field names do not overlap, so they can all be used
         * unqualified.
         */
        public static final String TABLE_NAME = "work_exec";

        public static final Uri CONTENT_URI = Uri.parse("content://"+ ExecTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        /**
         * The same URI with /sync appended.
         */
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ ExecTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");

        /**
         * Stored under the column name check_projectId.
         */
        public static final String CHECKPROJECTID  = "check_projectId";
        /**
         * Stored under the column name content.
         */
        public static  final String CONTENT = "content";

        /**
         * Highest _id first.
         */
        public static final String DEFAULT_SORT_ORDER = "_id desc";
        /**
         * Declared after the URIs, which read it through the qualified name.
         */
        public static final String AUTHORITY = "com.evnelor.patrol.ExecProvider";
        /**
         * Single-row MIME type; its subtype is exec.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.exec";
        /**
         * Many-row MIME type; its subtype is exec.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.exec";
    }
    /**
     * Does not implement _sync_flag, so it declares its own SYNC_FLAG and CHANGE_TIME keys, with
     * the same strings as that interface.
     */
    public static final class ChangeTableMetaData implements BaseColumns {
        public static final String AUTHORITY = "com.evnelor.patrol.ChangeProvider";
        public static final String TABLE_NAME = "changelog";
        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/" + TABLE_NAME);
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ AUTHORITY + "/" + TABLE_NAME+"/sync");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.changelog";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.changelog";

        /**
         * Oldest _id first, the reverse of most tables here.
         */
        public static final String DEFAULT_SORT_ORDER = "_id";
        /**
         * Stored under the column name tab.
         */
        public static final String TABLE = "tab";
        /**
         * Stored under the column name sync_flag, the same string as _sync_flag.SYNC_FLAG.
         */
        public static final String SYNC_FLAG = "sync_flag";
        /**
         * Stored under the column name change_time, the same string as _sync_flag.CHANGE_TIME.
         */
        public static final String CHANGE_TIME = "change_time"; // 修改时间
    }

    /**
     * Defines only a base content URI and MIME types, with no /sync URI and no default sort order.
     */
    public static final class LoginTableMetaData implements BaseColumns
    {
        /**
         * Declared before CONTENT_URI, so the simple name can be used there.
         */
        public static final String AUTHORITY = "com.evnelor.patrol.LoginProvider";
        /**
         * Stored under the table name login.
         */
        public static final String TABLE_NAME = "login";
        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/" + TABLE_NAME);
        /**
         * Many-row MIME type for the login table.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.login";
        /**
         * Single-row MIME type for the login table.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.login";

        /**
         * Stored under the column name last_time, the only column key this class adds to _id.
         */
        public static final String LAST_TIME = "last_time";
    }

    /**
     * Has the same shape as the log table, with location and sync keys and a work_day column,
     * under its own table and authority.
     */
    public static final class TexttableTableMetaData implements BaseColumns, Field_Location, _sync_flag
    {
        //AUTHORITY为内容提供器的名字,TABLE_NAME为表名
        public static final String TABLE_NAME = "texttable";

        public static final Uri CONTENT_URI = Uri.parse("content://"+ TexttableTableMetaData.AUTHORITY + "/" + TABLE_NAME);
        /**
         * The same URI with /sync appended.
         */
        public static final Uri CONTENT_SYNC_URI = Uri.parse("content://"+ TexttableTableMetaData.AUTHORITY + "/" + TABLE_NAME+"/sync");
        /**
         * Many-row MIME type for the texttable table.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.patrol.texttable";
        /**
         * Single-row MIME type for the texttable table.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.patrol.texttable";

        /**
         * Stored under the column name content.
         */
        public static final String CONTENT = "content";
        /**
         * Stored under the column name work_day.
         */
        public static final String WORK_DAY = "work_day";

        /**
         * Newest work_day first, ties broken by ascending _id.
         */
        public static final String DEFAULT_SORT_ORDER = "work_day desc, _id";
        /**
         * A compile-time constant, which the URIs above read before this line.
         */
        public static final String AUTHORITY = "com.evnelor.patrol.TexttableProvider";
    }

}
