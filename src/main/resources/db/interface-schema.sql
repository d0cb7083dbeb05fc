-- Tables of ApiSystem (base URL by system code) and InterfaceAuth (token endpoint by system code).
CREATE TABLE IF NOT EXISTS hsmgt_api_system (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    sys_code VARCHAR(64) NOT NULL,
    sys_name VARCHAR(255),
    base_url VARCHAR(480)
);

CREATE TABLE IF NOT EXISTS hsmgt_api_system_auth (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    sys_code VARCHAR(64) NOT NULL,
    auth_type VARCHAR(30),
    grant_type VARCHAR(30),
    access_token_url VARCHAR(480),
    client_id VARCHAR(255),
    client_secret VARCHAR(255),
    auth_username VARCHAR(255),
    auth_password VARCHAR(255)
);
