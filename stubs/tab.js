// Stand-in for the host's native Tab and Window, which this project does not hold. A run of the tab
// module loads it before the app file. It puts both under the key that the module's bootstrap reads,
// and prints what they are given.
(function () {
	var out = java.lang.System.out;

	function Tab() {
		this.window = null;
	}
	Tab.prototype.setWindow = function (window) {
		this.window = window;
	};
	Tab.prototype.getWindow = function () {
		return this.window;
	};
	Tab.prototype.open = function () {
		out.println('tab: open');
	};

	function Window() {
	}
	Window.prototype.open = function (options) {
		out.println('window: open ' + JSON.stringify(options));
	};
	Window.prototype.close = function (options) {
		out.println('window: close ' + JSON.stringify(options));
	};

	Titanium[''] = { Tab: Tab, Window: Window };
})();
