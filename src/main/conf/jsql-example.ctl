# JSQL control file: mode 2 inserts each data line into the table.
config {
	mode = 2
	table = efc_config
	column_names = cfg_id, cfg_name, cfg_value
	data_delim = ||
}
data {
	jsql.example || Loaded by JSQL || 1
	jsql.example2 || Loaded by JSQL || 2
}
