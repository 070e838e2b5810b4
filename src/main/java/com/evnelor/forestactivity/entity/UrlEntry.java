package com.evnelor.forestactivity.entity;

/**
 * @ClassName: UrlEntry
 * @Description: 所有Url定义
 */
public class UrlEntry {
	//服务器地址，可由系统属性forest.ip指定(如127.0.0.1:8088)
	public static final String ip = System.getProperty("forest.ip", "forest.app.example");// 公网
	
	// 图片路径
	public static final String PHOTO_URL_PREFIX = "https://" + ip;// 路径前缀

	// 检查更新
	public static final String APP_VER_UPP = "https://" + ip
			+ "/Api/System/getAppVer";

	// 图片，列表
	public static final String PHOTO_FRAGMENT_LIST = "https://" + ip
			+ "/Api/Album/getList";

	// 图片，详情
	public static final String PHOTO_DETAIL_LIST = "https://" + ip
			+ "/Api/Album/detail";

	// 信息，列表
	public static final String INFO_LIST = "https://" + ip
			+ "/Api/Report/getList";

	// 信息，详情
	public static final String INFO_DETAIL_URL = "https://" + ip
			+ "/Api/Report/detail";

	// 信息，添加
	public static final String INFO_NEW_ADD_URL = "https://" + ip
			+ "/Api/Report/add";
	
	// 信息，添加图片
	public static final String INFO_NEW_ADD_IMAGE_URL = "https://" + ip
			+ "/Api/Report/addImg";

	// 信息，回复评论
	public static final String INFO_DETAIL_REPLAY_URL = "https://" + ip
			+ "/Api/Report/reply";

	// 信息，新建信息类型
	public static final String INFO_NEW_TYPE_LIST = "https://" + ip
			+ "/Api/ReportType/detail";

	// 信息，信息类型列表
	public static final String INFO_TYPE_LIST = "https://" + ip
			+ "/Api/ReportType/getList";
	
	// 通讯录列表界面
	public static final String MAIL_LIST_URL = "https://" + ip
			+ "/Api/Employee/getEmployee";
	public static final String MAIL_ALLLIST_URL = "https://" + ip
			+ "/Api/Customer/getAllEmployee";

	// 用户相关
	public static final String USER_BASE_URL = "https://" + ip
			+ "/Api/Customer/";
	// 用户登录
	public static final String USER_LOGIN_URL = USER_BASE_URL + "login";
	// 编辑用户信息
	public static final String USER_EDIT_URL = USER_BASE_URL + "edit";
	//用户注销
	public static final String LOGOUT_URL = USER_BASE_URL + "logout";
	// 修改密码
	public static final String Update_USER_PSD_URL = "https://" + ip
			+ "/Api/Employee/editPassword";

	// 用户详情,user_get_detail_url
	public static final String USER_DETAIL_URL = "https://" + ip
			+ "/Api/Employee/getUserInfo";
	// 用户名次
	public static final String USER_GET_MINGCI = "https://" + ip
			+ "/Api/Employee/getMingCi";
	// 更新用户头像
	public static final String USER_UPDATE_HEAD = "https://" + ip
			+ "/Api/Employee/addPhoto";

	/**
	 * 工作式,详情内的所有 Url
	 **/
	// 工作式,签到提交
	public static final String WORK_SIGN_URL = USER_BASE_URL + "uploadZuoBiao";

	// 种植签到上传
	// 批量上传
	public static final String COM_UPLISTZUOBIAO_URL = "https://" + ip
			+ "/Api/Customer/uploadZuobiaoOffLine";
	//google地图批量上传
	public static final String COM_UPLOADZUOBIAO_URL2 = "https://" + ip
			+ "/Api/Customer/uploadZuobiaoOffLineGoogle";
	// 单项上传
	public static final String COM_UPLOADZUOBIAO_URL = "https://" + ip
			+ "/Api/Kaoqinzuobiao/uploadZuobiaoOffLine";
	// 日志上传
	public static final String COM_UPLOG_URL = "https://" + ip
			+ "/Api/Log/uploadLog";
	// 获取经纬度详情
	public static final String COM_ZUOBIAOXIANGQING = "https://" + ip
			+ "/Api/Kaoqin/getXiangqing";

	// 工作式,工作报告，列表
	public static final String WORK_REPORT_LIST_URL = "https://" + ip
			+ "/Api/WorkReport/query";

	// 工作式,工作报告，详情
	public static final String WORK_REPORT_DETAIL_URL = "https://" + ip
			+ "/Api/WorkReport/detail";

	// 工作式,工作报告，新建日志
	public static final String WORK_REPORT_NEW_URL = "https://" + ip
			+ "/Api/WorkReport/add";

	// 工作式,工作报告，回复评论
	public static final String WORK_REPORT_REPLAY_URL = "https://" + ip
			+ "/Api/WorkReport/addReply";

	// 工作式,请假列表
	public static final String WORK_LEAVE_LIST_URL = "https://" + ip
			+ "/Api/Kaoqin/qingjia";
	// 工作式,请假新建
	public static final String WORK_LEAVE_NEW_URL = "https://" + ip
			+ "/Api/Kaoqin/qingjiaAdd";

	// 工作式,请假详情
	public static final String WORK_LEAVE_DETAIL_URL = "https://" + ip
			+ "/Api/Kaoqin/detail";

	// 工作式,请假删除
	public static final String WORK_LEAVE_DELETE_URL = "https://" + ip
			+ "/Api/Leave/delete";

	// 工作式,请假编辑
	public static final String WORK_LEAVE_EDIT_URL = "https://" + ip
			+ "/Api/Leave/edit";

	// 工作式,签到列表
	public static final String WORK_LOCATION_LIST_URL = "https://" + ip
			+ "/Api/Signin/getList";
	// 工作式,签到添加
	public static final String LOCATION_ADD = "https://" + ip
			+ "/Api/Signin/add";

	// 工作式,任务列表
	public static final String WORK_TASK_URL = "https://" + ip
			+ "/Api/Task/getList";
	// 工作式,任务添加
	public static final String WORK_TASK_NEW_URL = "https://" + ip
			+ "/Api/Task/add";
	// 工作式,任务详情
	public static final String WORK_TASK_DETAIL_URL = "https://" + ip
			+ "/Api/Task/detail";
	// 工作式,任务编辑
	public static final String WORK_TASK_UPDATE_URL = "https://" + ip
			+ "/Api/Task/edit";

	// 工作式,任务删除
	public static final String WORK_TASK_DELETE_URL = "https://" + ip
			+ "/Api/Task/delete";

	// 工作式,任务回复
	public static final String WORK_TASK_REPLAY_URL = "https://" + ip
			+ "/Api/Task/reply";

	/**
	 * 公司通知
	 **/
	// 我收到的通知
	public static final String COM_NOTIFY_LIST_MY_GET_URL = "https://" + ip
			+ "/Api/Notice/IReceivedNotice";
	// 我发出的通知
	public static final String COM_NOTIFY_LIST_MY_SEND_URL = "https://" + ip
			+ "/Api/Notice/ISendNotice";
	// 通知详情
	public static final String COM_NOTIFY_DETAIL_URL = "https://" + ip
			+ "/Api/Notice/detail";
	// 手机经纬记录上传
	public static final String COM_UPLOAD_ZUOBIAO = "https://" + ip
			+ "/Api/Kaoqinzuobiao/uploadZuoBiao";

	
	// 自定义通知
	public static final String COM_NOTIFY_ADD = "https://" + ip
			+ "/Api/Notice/add";

	// 使用说明
	public static final String SHIYONGSHUOMING_URL = "https://" + ip +"/help.html";
	
	// 林业知识
	public static final String LINYEZHISHI_URL = "https://" + ip +"/Work/Zhishi/view?";
	public static final String PERSON_GUIJI = "https://" + ip +"/Work/Kaoqin/today_mobile?";
	/**
	 * This URL shares the /Api/Zhishi/ path with COM_LINYE_KNOWLEDGE_GETLIST below. Unlike the two
	 * entries above it, it has no trailing question mark, so any query string must bring its own
	 * separator.
	 */
	public static final String WENXINTISHI_URL = "https://" + ip +"/Api/Zhishi/wenhou";
	/**
	 * 林业知识
	 **/
	//分类
	public static final String COM_LINYE_KNOWLEDGE_TYPELIST = "https://" + ip
			+ "/Api/Zhishisort/query";
	
	//列表
	public static final String COM_LINYE_KNOWLEDGE_GETLIST = "https://" + ip
			+ "/Api/Zhishi/query";
	//获取新的
	public static final String COM_GETLASTINFO_URL = "https://" + ip
			+ "/Api/Kaoqin/getLastInfo";
	//获取新的
	public static final String COM_GETLASTINFO_URL2 = "https://" + ip
			+ "/Api/Kaoqin/getLastInfo2";
	
}
