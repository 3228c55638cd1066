-- 一个角色：菜单「用户管理」和它的按钮「编辑权限」，按钮保护 premissionEdit
INSERT INTO sys_role (id, role_name, role_code) VALUES (100, '管理员', 'admin');
INSERT INTO sys_permission (id, parent_id, tname, title, ttype, path, component) VALUES (100, 1, 'user', '用户管理', 1, '/user', 'UserList');
INSERT INTO sys_permission (id, parent_id, tname, title, permission_code, ttype, path, default_check)
VALUES (101, 100, 'user', '编辑权限', 'edit', 2, '/api/base/sys-role/premissionEdit', TRUE);
INSERT INTO sys_role_permission (role_id, permission_id) VALUES (100, 100), (100, 101);
