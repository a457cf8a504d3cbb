/*
 * Holds one upload's temporary OSS settings. endpoint and bucket say where the object goes, ossKey
 * names it, and the key id, secret and security token together sign the request. callbackBody is
 * the form body the storage service posts back once the upload finishes.
 */
package com.elrovan.livepusher.bean;

/**
 * Reply of get_oss_config: temporary OSS credentials for one upload.
 */
public class OssConfigBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String endpoint;
        private String bucket;
        private String accessKeyId;
        private String accessKeySecret;
        /**
         * The security token is valid only with the key id and secret from the same reply, so all
         * three must be used together.
         */
        private String securityToken;
        private String ossKey;
        /**
         * Form-encoded, starting "ossKey=..." and holding "user_id=...".
         */
        private String callbackBody;

        public String getEndpoint() {
            return endpoint;
        }

        public String getBucket() {
            return bucket;
        }

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public String getOssKey() {
            return ossKey;
        }

        public String getCallbackBody() {
            return callbackBody;
        }
    }
}
