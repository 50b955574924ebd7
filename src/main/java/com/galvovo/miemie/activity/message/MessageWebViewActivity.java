package com.galvovo.miemie.activity.message;

import com.galvovo.miemie.activity.person.CommonWebViewActivity;

//消息详情网页：标题 msgTitle，地址 url
public class MessageWebViewActivity extends CommonWebViewActivity {
}
