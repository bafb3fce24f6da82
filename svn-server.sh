#!/bin/bash
# Starts the real Subversion server that the application reads its rules from: Apache httpd with
# mod_dav_svn, anonymous read at http://localhost/svn/insurance (and, for the login test, read as
# user rules, password rules, at /svn-login/insurance), made afresh from the shipped content, and a
# fresh rules.properties at http://localhost/rules-config/. Run as root; idempotent.
set -e
here=$(cd "$(dirname "$0")" && pwd)
repo=/var/lib/svn/insurance
config=/var/www/html/rules-config

if ! dpkg -s apache2 libapache2-mod-svn subversion >/dev/null 2>&1; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q apache2 libapache2-mod-svn subversion
fi

rm -rf $repo
mkdir -p $(dirname $repo)
svnadmin create $repo
svn import -q -m "Shipped rule sets" "$here/002_selmelio/src/main/svn/insurance" file://$repo
chown -R www-data: $repo

mkdir -p $config
rm -f $config/rules.properties.BAK
cp "$here/002_selmelio/src/main/config/rules.properties" $config/
# the application (and its tests) rewrite rules.properties: let the user who ran sudo do so
if [ -n "$SUDO_USER" ]; then
	chown -R "$SUDO_USER" $config
fi

cat > /etc/apache2/conf-available/insurance-svn.conf <<EOF
<Location /svn/insurance>
	DAV svn
	SVNPath $repo
	<LimitExcept GET PROPFIND OPTIONS REPORT>
		Require all denied
	</LimitExcept>
</Location>
<Location /svn-login/insurance>
	DAV svn
	SVNPath $repo
	AuthType Basic
	AuthName "Insurance rules"
	AuthUserFile /etc/apache2/insurance-svn.passwd
	<Limit GET PROPFIND OPTIONS REPORT>
		Require valid-user
	</Limit>
	<LimitExcept GET PROPFIND OPTIONS REPORT>
		Require all denied
	</LimitExcept>
</Location>
EOF
htpasswd -bc /etc/apache2/insurance-svn.passwd rules rules
a2enmod -q dav_svn
a2enconf -q insurance-svn
apache2ctl restart
