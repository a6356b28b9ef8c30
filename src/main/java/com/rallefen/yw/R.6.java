package com.rallefen.yw;

public final class R {

	public static final class string {
		public static final int hello = 2131361895;
		public static final int nickname_length = 2131362353;
		public static final int app_name = 2131361792;
		public static final int Mon = 2131361818;
		public static final int Tue = 2131361819;
		public static final int Wed = 2131361820;
		public static final int Thu = 2131361821;
		public static final int Fri = 2131361822;
		public static final int Sat = 2131361823;
		public static final int Sun = 2131361824;
		public static final int downloading_data = 2131361796;
		public static final int http_flag = 2131361797;
		public static final int country = 2131361896;
		public static final int municipality = 2131361898;
		public static final int not_located_city = 2131361901;
		public static final int dialog_yes = 2131361843;

		public static final int dialog_no = 2131361844;
		public static final int hint = 2131361842;
		public static final int network_error_toast_test = 2131361798;
		public static final int no_more_data = 2131361805;
		public static final int no_data = 2131361806;
		public static final int ensure = 2131361793;
		public static final int cancel = 2131361794;
		public static final int download = 2131361834;
		public static final int download_fail = 2131361835;
		public static final int install_msp = 2131361839;
		public static final int install_alipay = 2131361840;
		public static final int app_declare = 2131362221;
		public static final int current_version_text = 2131362352;

		public static final int error = 2131362402;
		public static final int network_error = 2131362404;
		public static final int off_line_toast = 2131362403;
		public static final int click_to_refresh = 2131362408;
		public static final int check_location_info = 2131362406;
		public static final int location_error = 2131362407;
		public static final int click_to_refresh_info = 2131362405;
		public static final int location_faile = 2131362451;
		public static final int phone_menu_title = 2131362452;


		public static final int media_title_picture = 2131362455;
		public static final int media_title_video = 2131362456;
		public static final int media_picture_hint = 2131362457;
		public static final int media_video_hint = 2131362458;

		public static final int media_video_cut = 2131362459;
		public static final int media_video_append_music_title = 2131362462;

		public static final int distance_km = 2131362396;
		public static final int distance_m = 2131362397;

		public static final int location_ing = 2131362399;
		public static final int location_city = 2131362398;

		public static final int login_title_tip_password = 2131362401;
		public static final int login_btn_get_verfity_code = 2131362400;

		public static final int login_btn_login = 2131362245;
		public static final int login_btn_register = 2131362246;
		public static final int login_btn_register_submit = 2131362247;
		public static final int login_tip_account = 2131362248;
		public static final int login_tip_account_fix = 2131362249;

		public static final int login_tip_mobile_register_agreement_hint = 2131362274;
		public static final int login_tip_check_verify = 2131362275;
		public static final int login_tip_mobile_register_agreement = 2131362276;
		public static final int login_btn_sina_login = 2131362288;
		public static final int login_btn_qq_login = 2131362289;
		public static final int login_btn_renren_login = 2131362290;
		public static final int login_tip_verify_code_send = 2131362291;
		public static final int login_tip_mobile_register = 2131362292;
		public static final int login_tip_verfity_register = 2131362293;
		public static final int login_tip_register_account = 2131362287;
		public static final int login_title_weibo_set_account = 2131362286;
		public static final int login_title_register = 2131362296;
		public static final int login_tip_register_password = 2131362295;
		public static final int login_tip_weibo_set_account = 2131362294;
		public static final int login_tip_set_password = 2131362298;
		public static final int login_tip_set_user_account = 2131362299;
		public static final int forget_password = 2131362306;
		public static final int login_btn_next = 2131362304;
		public static final int login_btn_submit = 2131362302;
		public static final int finished = 2131362303;
		public static final int login_title_find_password = 2131362251;
		public static final int login_error_tip_account_isnull = 2131362262;
		public static final int login_button_text_sina = 2131362264;
		public static final int login_button_text_qq = 2131362263;
		public static final int login_error_tip_passwrod_error = 2131362279;
		public static final int login_error_tip_passwrod_style_error = 2131362280;
		public static final int login_error_tip_fail = 2131362281;
		public static final int login_error_tip_agreement_error = 2131362278;
		public static final int input_verifycode_hint = 2131362277;
		public static final int login_error_tip_chang_account_succe = 2131362282;
		public static final int input_bind_mobile_obtain_verfitycode = 2131362309;
		public static final int login_title_reset_password_step2 = 2131362265;
		public static final int login_title_reset_password_step3 = 2131362266;


		public static final int change_my_paidui_user_icon = 2131362255;
		public static final int favorite_tag_save_success = 2131362237;
		public static final int favorite_tag_text_skip = 2131362236;
		public static final int name = 2131362258;
		public static final int nickname = 2131362259;
		public static final int bind_mobile = 2131362329;
		public static final int blog_has_been_bind = 2131362330;

		public static final int change_icon_fail = 2131362344;
		public static final int no_return_data = 2131362343;

		public static final int is_requesting = 2131362325;
		public static final int my_padidui_center_no_find_file = 2131362321;
		public static final int my_paidui_user_image_no_browser = 2131362318;
		public static final int my_paidui_user_image_upload_fail = 2131362315;


		public static final int favorite = 2131362257;
		public static final int my_comment = 2131362347;
		public static final int award = 2131362346;
		public static final int my_collect_dish = 2131362348;
		public static final int my_collect_shop = 2131362349;

		public static final int btn_text_ensure = 2131362338;
		public static final int cancle = 2131362393;


		public static final int btn_head_image_Capture = 2131362323;
		public static final int my_paidui_user_image_pick_photo = 2131362322;


		public static final int my_paidui_user_image_not_support = 2131362316;
		public static final int my_paidui_user_image_no_sdcard = 2131362317;
		public static final int my_paidui_user_image_upload_success = 2131362314;
		public static final int my_paidui_tip_toast_success = 2131362332;
		public static final int my_paidui_tip_edit_realname = 2131362333;
		public static final int my_paidui_change_realname = 2131362334;
		public static final int my_paidui_change_sex = 2131362335;
		public static final int my_paidui_change_bound_mobile_title = 2131362328;
		public static final int my_paidui_change_bound_telnum_tip1 = 2131362326;
		public static final int my_paidui_change_bound_mobile_succeed_tip = 2131362331;


		public static final int login_out = 2131362336;
		public static final int btn_text_cancel = 2131362340;
		public static final int btn_text_delete = 2131362341;
		public static final int btn_text_reset = 2131362342;
		public static final int instagram_client_inavailable = 2131362021;
		public static final int finish = 2131361993;
		public static final int network_isnot_available = 2131361981;
		public static final int bluetooth = 2131362062;


		public static final int connect_conflict = 2131361990;
		public static final int dissolution_group_hint = 2131361988;

		public static final int logout_hint = 2131361986;
		public static final int logout = 2131361985;
		public static final int exit_group = 2131361989;


		public static final int em_user_remove = 2131361991;

		public static final int connect_failuer_toast = 2131361957;
		public static final int confirm_forward_to = 2131361984;

		public static final int network_unavailable = 2131361958;
		public static final int delete = 2131361954;

		public static final int move_up_to_cancel = 2131361947;
		public static final int confirm_resend = 2131361956;
		public static final int file = 2131361974;
		public static final int picture = 2131361972;
		public static final int location_recv = 2131361967;
		public static final int location_message = 2131361968;
		public static final int location_prefix = 2131361970;
		public static final int ok = 2131361963;
		public static final int copy = 2131361959;
		public static final int forward = 2131361960;
		public static final int delete_video = 2131361953;
		public static final int delete_voice = 2131361952;
		public static final int delete_message = 2131361950;
		public static final int copy_message = 2131361951;
		public static final int clear_records = 2131361965;
		public static final int clear_all_records = 2131361966;
		public static final int button_logout = 2131361961;
		public static final int list_friends = 2131362003;
		public static final int button_uploadlog = 2131361962;
		public static final int button_pushtotalk = 2131361938;
		public static final int button_send = 2131361939;
		public static final int attach_smile = 2131361940;
		public static final int attach_picture = 2131361941;
		public static final int attach_take_pic = 2131361942;
		public static final int attach_location = 2131361943;
		public static final int attach_file = 2131361944;
		public static final int attach_voice_call = 2131361945;
		public static final int button_search = 2131361978;
		public static final int button_add = 2131361979;
		public static final int button_save = 2131361977;
		public static final int button_cancel = 2131361976;


		public static final int no_recommend = 2131362375;
		public static final int no_topic = 2131362376;

		public static final int commint_hint = 2131362388;
		public static final int input_comment_content = 2131362387;
		public static final int delete_share_hint = 2131362369;
		public static final int delete_comment_hint = 2131362371;

		public static final int disn_detail = 2131362384;
		public static final int dish_comment = 2131362385;
		public static final int leave_note = 2131362386;
		public static final int nearby = 2131362389;
		public static final int hotdish = 2131362390;
		public static final int master_user = 2131362391;

		public static final int material = 2131362392;
		public static final int grade_help = 2131362232;
		public static final int huo_qu_yanzhengma_jishi = 2131362345;
		public static final int login_tip_password = 2131362250;
		public static final int login_error_tip_mobile_error = 2131362271;
		public static final int login_error_tip_password_noteq = 2131362267;
		public static final int login_error_tip_verify_isnull = 2131362272;
		public static final int login_error_tip_change_password_success = 2131362268;
		public static final int login_error_tip_change_password_error = 2131362270;
		public static final int no_subscribe = 2131362356;
		public static final int commnent_detail_activity = 2131362099;
		public static final int dish_tag_activity = 2131362110;


		public static final int image_preview_choice = 2131362461;
		public static final int image_preview_cancel = 2131362460;


		public static final int exit_prompt = 2131361809;
		public static final int must_be_exactly = 2131361810;
		public static final int network_is_not_available = 2131361808;
		public static final int msg_operate_fail_try_again = 2131361807;


		public static final int do_infom_success_hint = 2131362444;
		public static final int not_clear_cache = 2131362442;
		public static final int clear_cache_hint = 2131362441;

		public static final int more_advice_feedback_sweet_title = 2131362427;
		public static final int more_advice_feedback_sweet_hint = 2131362429;
		public static final int more_advice_contact_tel = 2131362428;
		public static final int more_advice_feedback = 2131362431;
		public static final int more_advice_feedback_send_success_dlg_message = 2131362435;
		public static final int more_advice_enter_no_msg_prompt = 2131362434;
		public static final int hours = 2131361827;
		public static final int media_recorder_record = 2131362164;
		public static final int minutes = 2131361828;
		public static final int media_recorder_delete = 2131362166;
		public static final int concern_all_success = 2131362239;
		public static final int master_user_activity = 2131362125;
		public static final int hot_shop_list_activity = 2131362101;
		public static final int no_shop_share_list_activity = 2131362102;
		public static final int lastest_list_activity = 2131362107;


		public static final int home_fragment = 2131362080;
		public static final int other_center_fragment = 2131362116;
		public static final int concern_fragment = 2131362081;
		public static final int mycenter = 2131362117;
		public static final int nearby_activity = 2131362124;
		public static final int discover_activity = 2131362123;
		public static final int home_discover = 2131362223;
		public static final int hot_shop_activity = 2131362126;
		public static final int mycenter_share = 2131362118;
		public static final int mycenter_award = 2131362119;
		public static final int mycenter_concern = 2131362120;
		public static final int mycenter_fans = 2131362121;
		public static final int account_setting_activity = 2131362122;
		public static final int account_center = 2131362311;

		public static final int account_setting_change_user_icon = 2131362174;
		public static final int account_setting_nickname = 2131362175;
		public static final int account_setting_sex = 2131362176;
		public static final int account_setting_telephone = 2131362177;
		public static final int account_setting_change_password = 2131362178;

		public static final int camera_activty = 2131362088;
		public static final int cut_image_activty = 2131362090;
		public static final int camera_filter = 2131362091;
		public static final int camera_filter_huaijiu = 2131362167;
		public static final int camera_filter_wuhou = 2131362168;
		public static final int camera_filter_chunjing = 2131362169;
		public static final int camera_filter_shensui = 2131362170;
		public static final int camera_filter_xiangnong = 2131362171;
		public static final int camera_filter_zhuguang = 2131362172;
		public static final int camera_filter_chenguang = 2131362173;
		public static final int media_recorder_take_photo = 2131362165;


		public static final int btn_head_image_cancle = 2131362324;

		public static final int more_about_us_description = 2131362436;

		public static final int more_about_us_company_website = 2131362439;
		public static final int more_about_us = 2131362440;
		public static final int content_description_icon = 2131361831;
		public static final int confirm_title = 2131361830;
		public static final int dialog_title = 2131361900;

		public static final int UMAppUpdate = 2131362522;
		public static final int UMBreak_Network = 2131362514;
		public static final int UMDialog_InstallAPK = 2131362526;
		public static final int UMGprsCondition = 2131362520;
		public static final int UMIgnore = 2131362524;
		public static final int UMNewVersion = 2131362516;
		public static final int UMNotNow = 2131362523;
		public static final int UMTargetSize = 2131362519;
		public static final int UMToast_IsUpdating = 2131362525;
		public static final int UMUpdateCheck = 2131362527;
		public static final int UMUpdateContent = 2131362517;
		public static final int UMUpdateNow = 2131362521;
		public static final int UMUpdateSize = 2131362518;
		public static final int UMUpdateTitle = 2131362515;
		public static final int action_back = 2131361845;
		public static final int action_cancel = 2131361846;
		public static final int action_feedback = 2131362454;
		public static final int action_ok = 2131361847;
		public static final int action_settings = 2131361841;
		public static final int activity_detail = 2131362241;
		public static final int activity_detail_activity = 2131362097;
		public static final int activitydetail_share_qq = 2131362217;
		public static final int activitydetail_share_qqzone = 2131362216;
		public static final int activitydetail_share_sina = 2131362220;
		public static final int activitydetail_share_wechat = 2131362218;
		public static final int activitydetail_share_wechatmoments = 2131362219;
		public static final int adapter_header_activity_detail = 2131362189;
		public static final int adapter_header_concern = 2131362180;
		public static final int adapter_header_discover = 2131362182;
		public static final int adapter_header_find_user = 2131362192;
		public static final int adapter_header_label = 2131362183;
		public static final int adapter_header_lastest = 2131362179;
		public static final int adapter_header_my_center_award = 2131362187;
		public static final int adapter_header_my_center_shared = 2131362186;
		public static final int adapter_header_ranking = 2131362181;
		public static final int adapter_header_relative = 2131362184;
		public static final int adapter_header_search_result = 2131362188;
		public static final int adapter_header_shop_detail = 2131362185;
		public static final int adapter_header_topic_detail_grid = 2131362191;
		public static final int adapter_header_topic_detail_list = 2131362190;
		public static final int adapter_on_award_click = 2131362194;
		public static final int adapter_on_award_list_click = 2131362200;
		public static final int adapter_on_comment_click = 2131362195;
		public static final int adapter_on_concern_click = 2131362196;
		public static final int adapter_on_label_click = 2131362198;
		public static final int adapter_on_lastest_click = 2131362193;
		public static final int adapter_on_share_click = 2131362199;
		public static final int adapter_on_shop_click = 2131362197;
		public static final int adapter_share_qq = 2131362202;
		public static final int adapter_share_qqzone = 2131362201;
		public static final int adapter_share_sina = 2131362205;
		public static final int adapter_share_wechat = 2131362203;
		public static final int adapter_share_wechatmoments = 2131362204;
		public static final int analy_login_forget_pwd = 2131362284;
		public static final int analy_login_login_button_success = 2131362283;
		public static final int analy_login_register = 2131362285;
		public static final int auto_share_to_blog = 2131361994;
		public static final int auto_share_to_weixin = 2131361995;
		public static final int award_list = 2131362127;
		public static final int award_member = 2131362230;
		public static final int award_member_list_activity = 2131362112;
		public static final int award_num = 2131362244;
		public static final int back = 2131361936;
		public static final int bind = 2131362030;
		public static final int browser_install_toast = 2131362414;
		public static final int btn_txt_no = 2131362415;
		public static final int btn_txt_yes = 2131362416;
		public static final int cancel_install_alipay = 2131361837;
		public static final int cancel_install_msp = 2131361836;
		public static final int chat_all_history_activity = 2131362129;
		public static final int contact_type = 2131362432;
		public static final int copyright_affirm = 2131362351;
		public static final int credit_unit = 2131362453;
		public static final int discover_search = 2131362152;
		public static final int discover_search_food = 2131362153;
		public static final int discover_search_label = 2131362155;
		public static final int discover_search_user = 2131362154;
		public static final int douban = 2131362043;
		public static final int dropbox = 2131362053;
		public static final int email = 2131362038;
		public static final int evernote = 2131362045;
		public static final int exit_group_hint = 2131361987;
		public static final int facebook = 2131362034;
		public static final int facebookmessenger = 2131362071;
		public static final int find_member = 2131362242;
		public static final int find_member_activity = 2131362082;
		public static final int find_user_invite = 2131362157;
		public static final int find_user_invite_weixin = 2131362158;
		public static final int find_user_invite_weixinmoments = 2131362159;
		public static final int find_user_qq = 2131362160;
		public static final int find_user_qqzone = 2131362161;
		public static final int find_user_search = 2131362156;
		public static final int find_user_sina = 2131362162;
		public static final int flickr = 2131362051;
		public static final int foursquare = 2131362048;
		public static final int google_plus_client_inavailable = 2131362018;
		public static final int googleplus = 2131362047;
		public static final int home_message = 2131362225;
		public static final int home_myCenter = 2131362226;
		public static final int home_recommend = 2131362222;
		public static final int home_shared = 2131362224;
		public static final int home_special = 2131362227;
		public static final int hot_shop = 2131362231;
		public static final int imageview_content_description = 2131361848;
		public static final int instagram = 2131362055;
		public static final int instapager_email_or_password_incorrect = 2131362070;
		public static final int instapaper = 2131362065;
		public static final int instapaper_email = 2131362066;
		public static final int instapaper_login = 2131362068;
		public static final int instapaper_logining = 2131362069;
		public static final int instapaper_pwd = 2131362067;
		public static final int invite_member = 2131362243;
		public static final int kaixin = 2131362037;
		public static final int kakaostory = 2131362060;
		public static final int kakaostory_client_inavailable = 2131362025;
		public static final int kakaotalk = 2131362059;
		public static final int kakaotalk_client_inavailable = 2131362024;
		public static final int line = 2131362061;
		public static final int line_client_inavailable = 2131362023;
		public static final int linkedin = 2131362046;
		public static final int local_user_do_not_have_tag = 2131362312;
		public static final int login_acitivty = 2131362132;
		public static final int login_title_change_password = 2131362310;
		public static final int login_title_reset_password = 2131362305;
		public static final int message_list = 2131362128;
		public static final int message_master_ranking_up_comment = 2131362366;
		public static final int mingdao = 2131362058;
		public static final int mingdao_share_content = 2131362074;
		public static final int more_apps_download_dlg_btn_cancel = 2131361927;
		public static final int more_apps_download_dlg_btn_down = 2131361926;
		public static final int more_apps_download_dlg_title = 2131361925;
		public static final int more_apps_download_dlg_tv_name = 2131361928;
		public static final int more_apps_download_dlg_tv_size = 2131361929;
		public static final int more_apps_download_install = 2131361932;
		public static final int more_apps_download_shutdown = 2131361933;
		public static final int more_apps_is_downloading = 2131361931;
		public static final int more_apps_request_no_response_prompt = 2131361930;
		public static final int more_check_newversion_btn_must_update = 2131361913;
		public static final int more_check_newversion_btn_must_update_later = 2131361915;
		public static final int more_check_newversion_btn_update = 2131361912;
		public static final int more_check_newversion_btn_update_later = 2131361914;
		public static final int more_check_newversion_dlg_btn_change = 2131361918;
		public static final int more_check_newversion_dlg_newest_version = 2131361919;
		public static final int more_check_newversion_dlg_speed_optimize = 2131361917;
		public static final int more_check_newversion_dlg_title = 2131361916;
		public static final int more_check_newversion_dlg_version_size = 2131361920;
		public static final int more_check_newversion_doing_prompt = 2131361908;
		public static final int more_check_newversion_done_msg = 2131361911;
		public static final int more_check_newversion_done_prompt = 2131361909;
		public static final int more_check_newversion_done_title = 2131361910;
		public static final int more_check_version_being_installed = 2131361904;
		public static final int more_check_version_check_sdcard = 2131361924;
		public static final int more_check_version_download_file_error = 2131361906;
		public static final int more_check_version_download_install_app_error = 2131361905;
		public static final int more_check_version_install_error = 2131361907;
		public static final int more_check_version_no_sdcard = 2131361804;
		public static final int more_check_version_pbar_title = 2131361921;
		public static final int more_check_version_pbar_wait_later = 2131361922;
		public static final int more_check_version_update_necessity = 2131361923;
		public static final int more_contact_info_feedback_sweet_hint = 2131362430;
		public static final int more_system_setting_clear_cache_success = 2131362426;
		public static final int multi_share = 2131361999;
		public static final int my_paidui_user_icon = 2131362254;
		public static final int my_paidui_user_image_load_fail = 2131362319;
		public static final int my_paidui_user_image_preview = 2131362320;
		public static final int neteasemicroblog = 2131362042;
		public static final int notice_on_reply = 2131362133;
		public static final int other_user_do_not_have_tag = 2131362313;
		public static final int pinterest = 2131362050;
	}

	public static final class raw {
		public static final int tone_cuver_sample = 2131034113;
		public static final int outgoing = 2131034112;

	}

	public static final class menu {
		public static final int delete_message = 2131689474;
		public static final int delete_contact = 2131689473;
		public static final int remove_from_blacklist = 2131689475;
		public static final int context_contact_list = 2131689472;
	}

	public static final class model {

		public static final int model = 2131623936;
	}

}
