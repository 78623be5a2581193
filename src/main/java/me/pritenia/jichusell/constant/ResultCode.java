package me.pritenia.jichusell.constant;

/**
 * 这个类和Engine有关
 * 每个Engine之间可能都会存在相同的错误
 * 返回的错误统一在这个类统计
 */
public class ResultCode {
    //成功
    public static final int SUCCEED = 0;
    //错误
    public static final int ERROR = 1;


    /**
     * 验证码错误
     */
    public static final int LR_REGISTER_SECURITY_CODE_ERROR = ERROR;
    /**
     * 验证码错误——验证码为空
     */
    public static final int LR_REGISTER_SECURITY_CODE_NOTNULL = ERROR;
    /**
     * 验证码信息过期
     */
    public static final int LR_REGISTER_SECURITY_INFO_OVERTIME = ERROR;
    /**
     * 用户已满——用户已经存在
     */
    public static final int LR_REGISTER_USER_EXIST = ERROR;
    /**
     * 用户已满——用户名不能为空
     */
    public static final int LR_REGISTER_USER_NOTNULL = ERROR;
    /**
     * 密码错误的格式
     */
    public static final int LR_REGISTER_PWD_INVAIN = ERROR;
    /**
     * 频繁获取验证码
     */
    public static final int LR_REGISTER_SECURITY_CODE_OFTEN = ERROR;

    /**
     * 密码错误
     */
    public static final int LR_LOGIN_PWD_ERROR = ERROR;
    /**
     * 在登陆的时候密码为空
     */
    public static final int LR_LOGIN_PWD_NOTNULL = ERROR;

    /**
     * 用户名不存在
     */
    public static final int LR_LOGIN_USER_NOTFIND = ERROR;
}
