-- 启动时执行（spring.sql.init），表已存在则跳过
CREATE TABLE IF NOT EXISTS sys_user (
    id INT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(64) NOT NULL,
    password VARCHAR(128),
    nickname VARCHAR(64),
    phone VARCHAR(32),
    icon VARCHAR(512),
    sex INT,
    ttype INT NOT NULL DEFAULT 1,
    status INT NOT NULL DEFAULT 1,
    last_login DATETIME,
    wx_openid VARCHAR(64),
    session_key VARCHAR(64),
    wx_id VARCHAR(64),
    qq_id VARCHAR(64),
    wb_id VARCHAR(64),
    apple_id VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS sys_role (
    id INT AUTO_INCREMENT PRIMARY KEY,
    role_name VARCHAR(64) NOT NULL,
    role_code VARCHAR(64) NOT NULL,
    memo VARCHAR(255),
    status INT NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS sys_permission (
    id INT AUTO_INCREMENT PRIMARY KEY,
    parent_id INT NOT NULL DEFAULT 0,
    tname VARCHAR(64),
    title VARCHAR(64),
    permission_code VARCHAR(64),
    ttype INT NOT NULL DEFAULT 1,
    path VARCHAR(255),
    component VARCHAR(255),
    redirect VARCHAR(255),
    target VARCHAR(64),
    meta VARCHAR(1024),
    default_check BOOLEAN NOT NULL DEFAULT FALSE,
    status INT NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS sys_user_role (
    id INT AUTO_INCREMENT PRIMARY KEY,
    user_id INT NOT NULL,
    role_id INT NOT NULL
);

CREATE TABLE IF NOT EXISTS sys_role_permission (
    id INT AUTO_INCREMENT PRIMARY KEY,
    role_id INT NOT NULL,
    permission_id INT NOT NULL
);

CREATE TABLE IF NOT EXISTS sys_user_session (
    id INT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(64) NOT NULL,
    token VARCHAR(64) NOT NULL,
    status INT NOT NULL DEFAULT 1,
    last_login DATETIME,
    last_logout DATETIME,
    expire_time DATETIME,
    user_agent VARCHAR(512),
    phone_brand VARCHAR(64),
    phone_model VARCHAR(64),
    phone_sys VARCHAR(64),
    phone_sys_version VARCHAR(64),
    app_cur_versionnum VARCHAR(64),
    app_cur_version VARCHAR(64),
    ip VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS sys_sms (
    id INT AUTO_INCREMENT PRIMARY KEY,
    phone VARCHAR(32) NOT NULL,
    scode VARCHAR(16) NOT NULL,
    ttype INT,
    expire_time DATETIME,
    request_id VARCHAR(64),
    sms_resp TEXT,
    message VARCHAR(255),
    status INT NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS sys_sms_country (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) NOT NULL,
    ccode VARCHAR(16) NOT NULL,
    status INT NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS sys_wx_token (
    id INT AUTO_INCREMENT PRIMARY KEY,
    access_token VARCHAR(512) NOT NULL,
    expires_in INT,
    expires_time DATETIME,
    resp_msg TEXT,
    status INT NOT NULL DEFAULT 1
);
