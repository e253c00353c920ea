package com.aldador.aldadorMap;

/**
 * Holds wPort, iWssFlag, the HTTP tile and model service flags, SSL key, cert and CA file name
 * bytes, strPsk and dwWssUserLimitIP.
 */
class VcWebSocketConf{

	int wPort;
	int iWssFlag;
	int bHttpTileService;
	int bHttpModelService;
	byte []strSslKeyFn;
	byte []strSslCertFn;
	byte []strSslCaFn;
	byte []strPsk;
	int dwWssUserLimitIP;
};
