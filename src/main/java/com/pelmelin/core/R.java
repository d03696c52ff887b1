package com.pelmelin.core;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int readid_slide_in_left = 2130837550;
        public static int readid_slide_in_right = 2130837551;
        public static int readid_slide_out_left = 2130837552;
        public static int readid_slide_out_right = 2130837553;
    }

    public static final class bool {
        private bool() {}

        public static int readid_button_all_caps = 2131034118;
        public static int readid_os_window_light_navigation_bar = 2131034119;
        public static int readid_os_window_light_status_bar = 2131034120;
    }

    public static final class color {
        private color() {}

        public static int readid_animation_loading_color = 2131100452;
        public static int readid_background_color = 2131100453;
        public static int readid_button_icon_text_color = 2131100454;
        public static int readid_button_primary_text_color_selector = 2131100455;
        public static int readid_button_secondary_text_color_selector = 2131100456;
        public static int readid_carousel_indicator_color = 2131100457;
        public static int readid_carousel_indicator_selected_color = 2131100458;
        public static int readid_dialog_background_color = 2131100459;
        public static int readid_dialog_button_text_color = 2131100460;
        public static int readid_dialog_text_color = 2131100461;
        public static int readid_error_color = 2131100464;
        public static int readid_header_color = 2131100466;
        public static int readid_icon_button_color = 2131100467;
        public static int readid_icon_button_disabled_color = 2131100468;
        public static int readid_icon_button_pressed_color = 2131100469;
        public static int readid_input_field_border_color = 2131100470;
        public static int readid_loading_color = 2131100471;
        public static int readid_microcopy_text_color = 2131100472;
        public static int readid_nfc_touch_point_color = 2131100473;
        public static int readid_os_navigation_bar_color = 2131100474;
        public static int readid_os_navigation_bar_divider_color = 2131100475;
        public static int readid_os_status_bar_color = 2131100476;
        public static int readid_passport_color = 2131100477;
        public static int readid_passport_inner_page_color = 2131100478;
        public static int readid_passport_inner_page_content_color = 2131100479;
        public static int readid_passport_symbol_color = 2131100480;
        public static int readid_placeholder_text_color = 2131100481;
        public static int readid_primary_button_border_color = 2131100482;
        public static int readid_primary_button_color = 2131100483;
        public static int readid_primary_button_disabled_border_color = 2131100484;
        public static int readid_primary_button_disabled_color = 2131100485;
        public static int readid_primary_button_disabled_text_color = 2131100486;
        public static int readid_primary_button_pressed_border_color = 2131100487;
        public static int readid_primary_button_pressed_color = 2131100488;
        public static int readid_primary_button_pressed_text_color = 2131100489;
        public static int readid_primary_button_text_color = 2131100490;
        public static int readid_row_separator_color = 2131100491;
        public static int readid_secondary_button_border_color = 2131100492;
        public static int readid_secondary_button_color = 2131100493;
        public static int readid_secondary_button_disabled_border_color = 2131100494;
        public static int readid_secondary_button_disabled_color = 2131100495;
        public static int readid_secondary_button_disabled_text_color = 2131100496;
        public static int readid_secondary_button_pressed_border_color = 2131100497;
        public static int readid_secondary_button_pressed_color = 2131100498;
        public static int readid_secondary_button_pressed_text_color = 2131100499;
        public static int readid_secondary_button_text_color = 2131100500;
        public static int readid_section_header_background_color = 2131100501;
        public static int readid_section_header_text_color = 2131100502;
        public static int readid_status_background_color = 2131100503;
        public static int readid_status_text_color = 2131100504;
        public static int readid_success_color = 2131100505;
        public static int readid_tab_background_color = 2131100506;
        public static int readid_tab_selected_color = 2131100507;
        public static int readid_tab_selected_text_color = 2131100508;
        public static int readid_tab_text_color = 2131100509;
        public static int readid_tab_text_color_selector = 2131100510;
        public static int readid_text_color = 2131100511;
        public static int readid_title_color = 2131100512;
        public static int readid_viz_wireframe_color = 2131100513;
        public static int readid_warning_color = 2131100514;
    }

    public static final class dimen {
        private dimen() {}

        public static int readid_button_corner_radius = 2131165989;
        public static int readid_button_height = 2131165990;
        public static int readid_button_icon_size = 2131165991;
        public static int readid_button_stroke_width = 2131165992;
        public static int readid_button_text_size = 2131165993;
        public static int readid_document_image_width = 2131165995;
        public static int readid_face_image_width = 2131165996;
        public static int readid_header_height = 2131165997;
        public static int readid_header_image_height = 2131165998;
        public static int readid_header_image_width = 2131165999;
        public static int readid_header_logo_height = 2131166000;
        public static int readid_header_logo_width = 2131166001;
        public static int readid_margin = 2131166002;
        public static int readid_margin_small = 2131166003;
        public static int readid_match_parent = 2131166004;
        public static int readid_qr_code_image_width = 2131166005;
        public static int readid_text_size = 2131166007;
        public static int readid_text_size_section_header = 2131166009;
        public static int readid_text_size_title = 2131166010;
        public static int readid_wrap_content = 2131166011;
        public static int readid_x_button_size = 2131166012;
    }

    public static final class drawable {
        private drawable() {}

        public static int readid_button_primary_background = 2131231042;
        public static int readid_button_secondary_background = 2131231043;
        public static int readid_header_image = 2131231053;
        public static int readid_svg_cnis_back = 2131231057;
        public static int readid_svg_cnis_front = 2131231058;
        public static int readid_svg_driving_licence_back = 2131231059;
        public static int readid_svg_driving_licence_front = 2131231060;
        public static int readid_svg_identity_card_back = 2131231063;
        public static int readid_svg_identity_card_front = 2131231064;
        public static int readid_svg_identity_card_td2_back = 2131231067;
        public static int readid_svg_identity_card_td2_front = 2131231068;
        public static int readid_svg_passport_back = 2131231069;
        public static int readid_svg_passport_data_page_content = 2131231073;
        public static int readid_svg_passport_front_only = 2131231074;
        public static int readid_svg_passport_front_ornaments = 2131231075;
        public static int readid_svg_passport_page_border = 2131231086;
        public static int readid_svg_passport_page_only = 2131231087;
        public static int readid_svg_touch_point = 2131231095;
    }

    public static final class font {
        private font() {}

        public static int readid_button_font = 2131296256;
        public static int readid_ocr_b = 2131296257;
        public static int readid_text_button_font = 2131296258;
        public static int readid_text_font = 2131296259;
        public static int readid_title_font = 2131296260;
    }

    public static final class id {
        private id() {}

        public static int btnPrimary = 2131361919;
        public static int btnSecondary = 2131361921;
        public static int footer = 2131362052;
        public static int fragmentContainer = 2131362058;
        public static int header = 2131362079;
        public static int instructionCanvas = 2131362119;
        public static int ivAnimation = 2131362126;
        public static int ivCategoryImage = 2131362127;
        public static int ivImage = 2131362128;
        public static int ivLogo = 2131362129;
        public static int pager = 2131362269;
        public static int pbWaitProgress = 2131362279;
        public static int recycler_view = 2131362313;
        public static int scrollView = 2131362339;
        public static int separator = 2131362372;
        public static int tabLayout = 2131362425;
        public static int tivImage = 2131362464;
        public static int tvBottomTip = 2131362492;
        public static int tvCategory = 2131362493;
        public static int tvCategoryDOE = 2131362494;
        public static int tvCategoryDOI = 2131362495;
        public static int tvCategoryName = 2131362496;
        public static int tvExpiry = 2131362498;
        public static int tvIssue = 2131362500;
        public static int tvLabel = 2131362501;
        public static int tvLabel2 = 2131362502;
        public static int tvText = 2131362505;
        public static int tvTitle = 2131362506;
        public static int tvTopTip = 2131362507;
        public static int tvValue = 2131362508;
        public static int tvValue2 = 2131362509;
    }

    public static final class layout {
        private layout() {}

        public static int readid_activity_base = 2131558554;
        public static int readid_footer = 2131558555;
        public static int readid_fragment_base_pager = 2131558556;
        public static int readid_fragment_image = 2131558557;
        public static int readid_fragment_result_page = 2131558559;
        public static int readid_header = 2131558560;
        public static int readid_header_container = 2131558561;
        public static int readid_progress_bar = 2131558562;
        public static int readid_view_animation = 2131558563;
        public static int readid_view_driving_licence_header = 2131558564;
        public static int readid_view_driving_licence_row = 2131558565;
        public static int readid_view_instruction = 2131558566;
        public static int readid_view_result_image = 2131558570;
        public static int readid_view_result_label_text = 2131558571;
        public static int readid_view_result_row_separator = 2131558572;
        public static int readid_view_result_section_header = 2131558573;
        public static int readid_view_result_text = 2131558574;
    }

    public static final class raw {
        private raw() {}

        public static int readid_certificates = 2131820556;
    }

    public static final class string {
        private string() {}

        public static int readid_access_control_error_message = 2131886471;
        public static int readid_access_control_error_title = 2131886472;
        public static int readid_accessing_nfc_chip = 2131886473;
        public static int readid_active_authentication = 2131886474;
        public static int readid_address = 2131886475;
        public static int readid_automatic = 2131886476;
        public static int readid_automatic_degraded = 2131886477;
        public static int readid_avoid_white_background = 2131886478;
        public static int readid_back_of_document = 2131886479;
        public static int readid_back_of_photo_page = 2131886480;
        public static int readid_camera_permission_error_message = 2131886481;
        public static int readid_can = 2131886482;
        public static int readid_can_can_input_description = 2131886483;
        public static int readid_can_document_number_input_description = 2131886484;
        public static int readid_can_input = 2131886485;
        public static int readid_cancel = 2131886486;
        public static int readid_capture_mode = 2131886487;
        public static int readid_carousel_driving_licence_keep = 2131886489;
        public static int readid_carousel_general_remove_document_covers = 2131886492;
        public static int readid_carousel_general_slide_up_down = 2131886493;
        public static int readid_carousel_identity_card_keep = 2131886495;
        public static int readid_carousel_passport_keep = 2131886496;
        public static int readid_carousel_passport_last_page = 2131886497;
        public static int readid_carousel_passport_photo_page = 2131886498;
        public static int readid_cert_issuer = 2131886499;
        public static int readid_cert_pubkey_alg = 2131886500;
        public static int readid_cert_serial_number = 2131886501;
        public static int readid_cert_signature_alg = 2131886502;
        public static int readid_cert_subject = 2131886503;
        public static int readid_cert_thumbprint = 2131886504;
        public static int readid_cert_valid_from = 2131886505;
        public static int readid_cert_valid_to = 2131886506;
        public static int readid_checking_validity = 2131886508;
        public static int readid_chip_authentication = 2131886509;
        public static int readid_chip_data_groups = 2131886510;
        public static int readid_chip_features = 2131886511;
        public static int readid_chip_information = 2131886512;
        public static int readid_chip_lds_version = 2131886513;
        public static int readid_chip_read = 2131886514;
        public static int readid_close_image = 2131886515;
        public static int readid_collected_information = 2131886516;
        public static int readid_computed_hash = 2131886517;
        public static int readid_confirm_skip_message = 2131886518;
        public static int readid_connection_error_message = 2131886519;
        public static int readid_connection_error_title = 2131886520;
        public static int readid_continue = 2131886521;
        public static int readid_country_of_birth = 2131886522;
        public static int readid_country_signer = 2131886523;
        public static int readid_country_signing_certificate = 2131886524;
        public static int readid_custodian = 2131886525;
        public static int readid_data = 2131886526;
        public static int readid_data_group_hash = 2131886527;
        public static int readid_data_group_hashes = 2131886528;
        public static int readid_data_group_hashes_information = 2131886529;
        public static int readid_date_of_birth = 2131886530;
        public static int readid_date_of_birth_input = 2131886531;
        public static int readid_date_of_expiry = 2131886532;
        public static int readid_date_of_expiry_input = 2131886533;
        public static int readid_date_of_issue = 2131886534;
        public static int readid_degraded = 2131886535;
        public static int readid_disabled = 2131886536;
        public static int readid_document_code = 2131886537;
        public static int readid_document_information = 2131886538;
        public static int readid_document_number = 2131886539;
        public static int readid_document_out_of_focus = 2131886540;
        public static int readid_document_scanned = 2131886541;
        public static int readid_document_selection_title = 2131886542;
        public static int readid_document_signer = 2131886543;
        public static int readid_document_signing_certificate = 2131886544;
        public static int readid_driving_licence = 2131886548;
        public static int readid_driving_licence_back = 2131886549;
        public static int readid_driving_licence_category = 2131886550;
        public static int readid_driving_licence_date_of_expiry = 2131886551;
        public static int readid_driving_licence_date_of_issue = 2131886552;
        public static int readid_driving_licence_front = 2131886553;
        public static int readid_driving_licences = 2131886554;
        public static int readid_ensure_sharpness = 2131886555;
        public static int readid_face_image = 2131886556;
        public static int readid_face_image_description = 2131886557;
        public static int readid_face_image_result = 2131886558;
        public static int readid_failed = 2131886559;
        public static int readid_first_name = 2131886560;
        public static int readid_french_identity_card = 2131886561;
        public static int readid_front_of_document = 2131886562;
        public static int readid_gender = 2131886563;
        public static int readid_grant_permission_in_app_settings = 2131886564;
        public static int readid_hash_match = 2131886565;
        public static int readid_hash_mismatch = 2131886566;
        public static int readid_hash_not_computed = 2131886567;
        public static int readid_hold_document_closer = 2131886568;
        public static int readid_hold_still = 2131886569;
        public static int readid_identity_card = 2131886571;
        public static int readid_identity_card_back = 2131886572;
        public static int readid_identity_card_front = 2131886573;
        public static int readid_issuing_authority = 2131886574;
        public static int readid_issuing_country = 2131886575;
        public static int readid_issuing_department = 2131886576;
        public static int readid_issuing_office = 2131886577;
        public static int readid_keep_trying = 2131886578;
        public static int readid_last_name = 2131886579;
        public static int readid_link_certificate = 2131886580;
        public static int readid_manual = 2131886581;
        public static int readid_manual_capture_button_accessibility_hint = 2131886582;
        public static int readid_manual_input = 2131886583;
        public static int readid_manual_input_invalid_date_error = 2131886584;
        public static int readid_manual_input_invalid_format_error = 2131886585;
        public static int readid_manual_input_required = 2131886586;
        public static int readid_manual_input_required_error = 2131886587;
        public static int readid_maximise_image = 2131886588;
        public static int readid_mrz = 2131886589;
        public static int readid_mrz_crop = 2131886590;
        public static int readid_mrz_driving_licence_back_explanation = 2131886591;
        public static int readid_mrz_driving_licence_front_explanation = 2131886592;
        public static int readid_mrz_from_chip = 2131886593;
        public static int readid_mrz_identity_card_back_explanation = 2131886594;
        public static int readid_mrz_identity_card_front_explanation = 2131886595;
        public static int readid_mrz_image = 2131886596;
        public static int readid_mrz_image_description = 2131886597;
        public static int readid_mrz_input = 2131886598;
        public static int readid_mrz_passport_data_page_back_explanation = 2131886599;
        public static int readid_mrz_passport_data_page_front_explanation = 2131886600;
        public static int readid_mrz_result = 2131886601;
        public static int readid_mrz_text = 2131886602;
        public static int readid_mrz_visa_explanation = 2131886603;
        public static int readid_name_of_holder = 2131886604;
        public static int readid_nationality = 2131886605;
        public static int readid_next_instruction_button_description = 2131886607;
        public static int readid_nfc_animation_primary_button = 2131886608;
        public static int readid_nfc_not_enabled_message = 2131886609;
        public static int readid_nfc_not_enabled_title = 2131886610;
        public static int readid_nfc_read_secondary_button = 2131886611;
        public static int readid_nfc_read_title = 2131886612;
        public static int readid_nfc_result_primary_button = 2131886613;
        public static int readid_nfc_result_title_driving_licence = 2131886614;
        public static int readid_nfc_result_title_identity_card = 2131886615;
        public static int readid_nfc_result_title_passport = 2131886616;
        public static int readid_no_chip_error_message = 2131886617;
        public static int readid_no_chip_warning_message = 2131886618;
        public static int readid_no_chip_warning_title = 2131886619;
        public static int readid_no_document_information = 2131886620;
        public static int readid_no_document_information_message = 2131886621;
        public static int readid_no_face_image_detected = 2131886622;
        public static int readid_no_finger_on_document = 2131886623;
        public static int readid_no_glare_on_document = 2131886624;
        public static int readid_no_mrz_detected = 2131886625;
        public static int readid_no_qr_code_detected = 2131886626;
        public static int readid_not_available = 2131886627;
        public static int readid_not_supported_chip_warning_message = 2131886628;
        public static int readid_not_supported_chip_warning_title = 2131886629;
        public static int readid_ok = 2131886630;
        public static int readid_optional_data = 2131886631;
        public static int readid_optional_data_2 = 2131886632;
        public static int readid_optional_information = 2131886633;
        public static int readid_other_names = 2131886634;
        public static int readid_page_type = 2131886635;
        public static int readid_passed = 2131886636;
        public static int readid_passport = 2131886637;
        public static int readid_performance = 2131886638;
        public static int readid_permission_required_error_title = 2131886639;
        public static int readid_personal_information = 2131886640;
        public static int readid_personal_number = 2131886641;
        public static int readid_photo_page = 2131886642;
        public static int readid_photos = 2131886643;
        public static int readid_place_of_birth = 2131886644;
        public static int readid_please_repeat_scan = 2131886645;
        public static int readid_prevent_finger_on_document = 2131886646;
        public static int readid_prevent_glare_on_document = 2131886647;
        public static int readid_previous_instruction_button_description = 2131886648;
        public static int readid_profession = 2131886649;
        public static int readid_qr_code_image_description = 2131886650;
        public static int readid_qr_code_result = 2131886651;
        public static int readid_read_chip = 2131886652;
        public static int readid_reading_personal_data = 2131886653;
        public static int readid_reading_photo = 2131886654;
        public static int readid_remove_document_message = 2131886655;
        public static int readid_repeat_or_continue = 2131886656;
        public static int readid_repeat_scan = 2131886657;
        public static int readid_requesting_session = 2131886658;
        public static int readid_sai_from_chip = 2131886659;
        public static int readid_scan_back_of_document = 2131886660;
        public static int readid_scan_back_of_photo_page = 2131886661;
        public static int readid_scan_document = 2131886662;
        public static int readid_scan_front_of_document = 2131886663;
        public static int readid_scan_photo_page = 2131886664;
        public static int readid_scan_visa = 2131886665;
        public static int readid_security = 2131886666;
        public static int readid_selection_text = 2131886667;
        public static int readid_settings = 2131886668;
        public static int readid_signature = 2131886669;
        public static int readid_skip = 2131886670;
        public static int readid_skip_reading = 2131886671;
        public static int readid_starting_over = 2131886673;
        public static int readid_stored_hash = 2131886674;
        public static int readid_telephone = 2131886675;
        public static int readid_title = 2131886676;
        public static int readid_title_input = 2131886677;
        public static int readid_torch_button_accessibility_label = 2131886678;
        public static int readid_torch_off = 2131886679;
        public static int readid_torch_on = 2131886680;
        public static int readid_touch_to_read = 2131886681;
        public static int readid_try_again = 2131886682;
        public static int readid_try_anyway = 2131886683;
        public static int readid_type_access_control = 2131886684;
        public static int readid_validity_information = 2131886685;
        public static int readid_value = 2131886686;
        public static int readid_value_gender_female = 2131886687;
        public static int readid_value_gender_male = 2131886688;
        public static int readid_value_unknown = 2131886689;
        public static int readid_value_unspecified = 2131886690;
        public static int readid_value_x = 2131886691;
        public static int readid_verification_expired = 2131886692;
        public static int readid_verification_failed = 2131886693;
        public static int readid_verification_information = 2131886694;
        public static int readid_verification_not_supported = 2131886695;
        public static int readid_verification_passed = 2131886696;
        public static int readid_verification_reason_all_hashes_match = 2131886697;
        public static int readid_verification_reason_certificate_expired = 2131886698;
        public static int readid_verification_reason_could_not_build_chain_failure = 2131886699;
        public static int readid_verification_reason_found_a_chain_succeeded = 2131886700;
        public static int readid_verification_reason_hash_mismatch_failure = 2131886701;
        public static int readid_verification_reason_no_trust_anchors_found_failure = 2131886702;
        public static int readid_verification_reason_no_verifier = 2131886703;
        public static int readid_verification_reason_non_match_alert = 2131886704;
        public static int readid_verification_reason_not_supported = 2131886705;
        public static int readid_verification_reason_presence_detected = 2131886706;
        public static int readid_verification_reason_read_error_configuration = 2131886707;
        public static int readid_verification_reason_read_error_sod_failure = 2131886708;
        public static int readid_verification_reason_signature_checked = 2131886709;
        public static int readid_verification_reason_signature_failure = 2131886710;
        public static int readid_verification_reason_stored_hash_not_found_failure = 2131886711;
        public static int readid_verification_reason_succeeded = 2131886712;
        public static int readid_verification_reason_unexpected_exception_failure = 2131886713;
        public static int readid_verification_reason_unknown = 2131886714;
        public static int readid_verification_reason_unsupported_digest_algorithm_failure = 2131886715;
        public static int readid_verification_reason_unsupported_key_type_failure = 2131886716;
        public static int readid_verification_reason_unsupported_signature_algorithm_failure = 2131886717;
        public static int readid_verification_result = 2131886718;
        public static int readid_verification_succeeded = 2131886719;
        public static int readid_verification_verdict_failed = 2131886720;
        public static int readid_verification_verdict_not_checked = 2131886721;
        public static int readid_verification_verdict_not_present = 2131886722;
        public static int readid_verification_verdict_success = 2131886723;
        public static int readid_verification_verdict_unknown = 2131886724;
        public static int readid_visa = 2131886725;
        public static int readid_viz_animation_primary_button = 2131886726;
        public static int readid_viz_confirmation = 2131886727;
        public static int readid_viz_confirmation_primary_button = 2131886728;
        public static int readid_viz_confirmation_secondary_button = 2131886729;
        public static int readid_viz_image_description = 2131886730;
        public static int readid_viz_manual_input_primary_button = 2131886731;
        public static int readid_viz_result_primary_button = 2131886732;
        public static int readid_viz_result_title = 2131886733;
        public static int readid_viz_scan_in_progress = 2131886734;
        public static int readid_waiting_for_chip = 2131886735;
        public static int readid_wrong_document_selected_error_message = 2131886736;
        public static int readid_wrong_document_selected_error_title = 2131886737;
        public static int readid_x_button_accessibility_hint = 2131886738;
    }

    public static final class style {
        private style() {}

        public static int readid_button_primary_style = 2131952801;
        public static int readid_button_secondary_style = 2131952802;
        public static int readid_dialog_button_style = 2131952803;
        public static int readid_dialog_theme = 2131952804;
        public static int readid_row_separator = 2131952805;
        public static int readid_section_header_style = 2131952806;
        public static int readid_text_style = 2131952807;
        public static int readid_theme = 2131952808;
        public static int readid_title_style = 2131952809;
    }
}
