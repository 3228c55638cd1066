package com.galnelio.base.controller.param;

import lombok.Data;

/**
 * 编辑权限参数，premissionEdit 目前只打印它
 */
@Data
public class PermissionEditInputParam {
}
