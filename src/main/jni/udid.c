int udid_placeholder;
